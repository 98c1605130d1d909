/*
 * Stand-in for the Flutter embedding's FlutterActivity (the engine is not served by the registries
 * here): it creates the engine when the activity is created, hands it to configureFlutterEngine, and
 * gives it to cleanUpFlutterEngine when the activity is destroyed.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    /** The engine, through which the stand-in Dart side reaches the host. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
