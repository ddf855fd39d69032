/*
 * Hosts the Flutter UI. Right after the base onCreate sets up the Flutter view, it registers each
 * plugin with a registrar keyed by that plugin's class name.
 */
package com.dalrenex.app;

import android.os.Bundle;

import com.dalrenex.amapmap.AmapmapPlugin;
import com.dalrenex.eaccount.EaccountPlugin;
import com.dalrenex.jiguang.JiguangPlugin;
import com.dalrenex.mob_push.MobPushPlugin;
import com.dalrenex.qiniuplayer.QiniuPlayerPlugin;

import io.flutter.app.FlutterActivity;

/** The app's start: a Flutter activity that registers the five plugins. */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map plugin has to be registered here in onCreate, because its state starts at
        // created.
        AmapmapPlugin.registerWith(registrarFor("com.dalrenex.amapmap.AmapmapPlugin"));
        EaccountPlugin.registerWith(registrarFor("com.dalrenex.eaccount.EaccountPlugin"));
        JiguangPlugin.registerWith(registrarFor("com.dalrenex.jiguang.JiguangPlugin"));
        MobPushPlugin.registerWith(registrarFor("com.dalrenex.mob_push.MobPushPlugin"));
        QiniuPlayerPlugin.registerWith(registrarFor("com.dalrenex.qiniuplayer.QiniuPlayerPlugin"));
    }
}
