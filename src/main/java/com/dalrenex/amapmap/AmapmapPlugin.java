/*
 * Follows the lifecycle of the activity that registered the plugin and publishes it as a shared
 * integer for the map view factory. registerWith subscribes the plugin to the application's
 * activity callbacks and registers the factory under the view type name, handing it this same
 * AtomicInteger. Each callback writes its constant only when the reporting activity's hash code
 * matches the registrar's, so other activities leave the value alone.
 */
package com.dalrenex.amapmap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers the map view type and follows the registrar's activity, keeping its lifecycle state
 * for AmapmapView.init(): 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed.
 */
public class AmapmapPlugin implements Application.ActivityLifecycleCallbacks {
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;
    static final int PAUSED = 4;
    static final int STOPPED = 5;
    static final int DESTROYED = 6;

    /** Plugins are registered from the activity's onCreate, so the state starts at created. */
    private final AtomicInteger state = new AtomicInteger(CREATED);
    /**
     * Kept as a hash code, so the plugin holds no reference to the activity itself; setState
     * compares every callback's activity against it.
     */
    private final int registrarActivityHashCode;

    private AmapmapPlugin(Activity activity) {
        this.registrarActivityHashCode = activity.hashCode();
    }

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        AmapmapPlugin plugin = new AmapmapPlugin(registrar.activity());
        // Callbacks registered on the application arrive for every activity, not only the host,
        // which is why setState filters them.
        registrar.activity().getApplication().registerActivityLifecycleCallbacks(plugin);
        registrar.platformViewRegistry()
                .registerViewFactory("com.dalrenex.amapmap", new AmapmapFactory(plugin.state, registrar));
    }

    private void setState(Activity activity, int value) {
        if (activity.hashCode() == registrarActivityHashCode) {
            state.set(value);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setState(activity, CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setState(activity, STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setState(activity, RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        setState(activity, PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        setState(activity, STOPPED);
    }

    /**
     * Saving instance state is not one of the six tracked states, so the value stays as it was.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        setState(activity, DESTROYED);
    }
}
