/*
 * Exposes a Flutter method channel named mob_push whose handler answers every call as not
 * implemented; registerWith creates the channel on the registrar's messenger and attaches a new
 * handler instance.
 */
package com.dalrenex.mob_push;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** MobPushPlugin */
public class MobPushPlugin implements MethodChannel.MethodCallHandler {
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "mob_push");
    channel.setMethodCallHandler(new MobPushPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    result.notImplemented();
  }
}
