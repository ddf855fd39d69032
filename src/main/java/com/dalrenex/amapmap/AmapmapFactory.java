/*
 * Creates the map platform views for Flutter. Each create call builds an AmapmapView from the
 * shared activity-state counter and the registrar, runs its init, and hands the view back.
 */
package com.dalrenex.amapmap;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.concurrent.atomic.AtomicInteger;

/** Builds one AmapmapView per request and replays the activity's lifecycle into it. */
public class AmapmapFactory extends PlatformViewFactory {
    /**
     * The same counter AmapmapPlugin writes to, so every new view sees the activity's current
     * state rather than the state at registration.
     */
    private final AtomicInteger activityState;
    private final PluginRegistry.Registrar registrar;

    AmapmapFactory(AtomicInteger activityState, PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.activityState = activityState;
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        AmapmapView view = new AmapmapView(context, activityState, registrar, id, args);
        view.init();
        return view;
    }
}
