/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
