/*
 * Creates video player platform views and subscribes each view to the application's activity
 * lifecycle callbacks, so the view can react to them itself.
 */
package com.dalrenex.qiniuplayer;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/** Builds one PlayerView per request and lets it follow the host activity's lifecycle. */
public class PlayerFactory extends PlatformViewFactory {
    private final PluginRegistry.Registrar registrar;

    PlayerFactory(PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        PlayerView view = new PlayerView(context, registrar, id, args);
        // These callbacks cover every activity in the application, not only the registrar's.
        registrar.activity().getApplication().registerActivityLifecycleCallbacks(view);
        return view;
    }
}
