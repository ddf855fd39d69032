/*
 * Bridges the "jiguang" Flutter channel to JAnalytics: page start and end tracking by a "page"
 * argument, and counted events built from a "name" plus optional string key-values. The Context
 * used by every call is kept in a static field set at registration. Each handled method replies
 * "ok", and any other method gets notImplemented.
 */
package com.dalrenex.jiguang;

import android.content.Context;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.Map;

public class JiguangPlugin implements MethodCallHandler {

  private static Context context;

  /** Plugin registration. */
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "jiguang");
    channel.setMethodCallHandler(new JiguangPlugin());
    // The field is static, so a later registration replaces the context used by all handler
    // instances.
    context = registrar.context();
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if(call.method.equals("startLogPageView")) {
      // A missing "page" argument comes back from call.argument as null and is passed on
      // unchanged.
      JAnalyticsInterface.onPageStart(context, (String)call.argument("page"));
      result.success("ok");
    }else if(call.method.equals("stopLogPageView")) {
      JAnalyticsInterface.onPageEnd(context, (String)call.argument("page"));
      result.success("ok");
    }else if(call.method.equals("eventRecord")) {
      // The event name is taken as given, with no check for null or empty.
      CountEvent event = new CountEvent((String)call.argument("name"));
      // "extra" is a map of strings. Without it the event is recorded with no key-values.
      Map<String, String> param = call.argument("extra");
      if (param != null) {
        for(Map.Entry<String, String> entry : param.entrySet()) {
          event.addKeyValue(entry.getKey(), entry.getValue());
        }
      }
      JAnalyticsInterface.onEvent(context, event);
      result.success("ok");
    }else {
      result.notImplemented();
    }
  }
}
