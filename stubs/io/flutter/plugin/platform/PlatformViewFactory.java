/* Stand-in for Flutter's PlatformViewFactory, which makes the views of one view type. */
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /** Creation arguments pass as they are (see StandardMessageCodec), so the codec is not kept. */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {}

    public abstract PlatformView create(Context context, int viewId, Object args);
}
