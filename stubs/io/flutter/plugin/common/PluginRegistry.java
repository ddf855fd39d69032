/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    /**
     * Flutter's v1 Registrar also gives textures, the view, asset lookup and permission-result
     * listeners.
     */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
