package com.dalrenex.eaccount;

import android.app.Activity;
import android.content.Intent;

import com.dalrenex.eaccount.activitys.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.Registrar;

/**
 * Bridges the "eaccount" channel to MainActivity. The reply to "login" is sent later from
 * onActivityResult, not from onMethodCall.
 */
public class EaccountPlugin implements MethodCallHandler, PluginRegistry.ActivityResultListener {

  private boolean hasResult = true;
  private MethodChannel.Result loginResult;
  private Activity activity;

  /** Plugin registration. */
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "eaccount");
    channel.setMethodCallHandler(new EaccountPlugin(registrar));
  }

  private EaccountPlugin(Registrar registrar) {
    this.activity = registrar.activity();
    registrar.addActivityResultListener(this);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("login")) {
      // Each login replaces the stored result and clears hasResult, so only the most recent login
      // receives the activity's answer.
      loginResult = result;
      hasResult = false;
      Intent intent = new Intent(activity, MainActivity.class);
      intent.putExtra("appkey", (String)call.argument("appkey"));
      intent.putExtra("appsecret", (String)call.argument("appsecret"));
      // Request code 1 must match the check in onActivityResult.
      activity.startActivityForResult(intent, 1);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // 判断接收的Activity
    if (requestCode != 1) {
      return false;
    }
    // Answers loginResult at most once per login, and not before the first. Any later result
    // returns false without replying.
    if (hasResult) {
      return false;
    }
    hasResult = true;

    if(data != null) {
      if(resultCode == Activity.RESULT_OK){
        loginResult.success(data.getStringExtra("result"));
        return true;
      }
    }
    // A result that is not OK, or one without data such as after the back button, replies with
    // {"ret": -1}. Dart therefore always gets a JSON string.
    loginResult.success("{\"ret\": -1}");
    return false;
  }
}
