/* Stand-in for Flutter's StandardMessageCodec: values pass as they are, so it only names the codec. */
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
