/*
 * Registers the native player view with Flutter. registerWith hands the registrar to a
 * PlayerFactory and files it under the view type string that Dart uses to request this view.
 */
package com.dalrenex.qiniuplayer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class QiniuPlayerPlugin implements MethodChannel.MethodCallHandler {

  final static private String viewType = "com.dalrenex.qiniuplayer";
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {

    registrar.platformViewRegistry()
            .registerViewFactory(viewType, new PlayerFactory(registrar));
  }


  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
  }
}
