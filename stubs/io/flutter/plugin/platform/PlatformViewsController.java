/*
 * Stand-in for Flutter's PlatformViewsController. createFromDart plays Dart's AndroidView: it
 * creates a view of a registered type with its creation arguments; Dart disposes it through the
 * view's dispose.
 */
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {
    private final Context context;
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The new view, or null when no factory is registered for viewType. */
    public PlatformView createFromDart(String viewType, int viewId, Object creationParams) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        return factory == null ? null : factory.create(context, viewId, creationParams);
    }
}
