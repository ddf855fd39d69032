/* Stand-in for the Meizu push SDK (a push service, not rebuilt). */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/** Turns the push service's registration and unregistration broadcasts into callbacks. */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER = "com.meizu.cloud.pushsdk.action.REGISTER";
    public static final String ACTION_UNREGISTER = "com.meizu.cloud.pushsdk.action.UNREGISTER";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
        } else if (ACTION_UNREGISTER.equals(intent.getAction())) {
            onUnRegister(context, intent.getBooleanExtra(EXTRA_UNREGISTERED, false));
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    /**
     * This stub's onReceive never calls the status callbacks, unlike the Meizu SDK's receiver,
     * which also dispatches its status and message broadcasts to callbacks.
     */
    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);
}
