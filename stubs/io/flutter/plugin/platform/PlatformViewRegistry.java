/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
