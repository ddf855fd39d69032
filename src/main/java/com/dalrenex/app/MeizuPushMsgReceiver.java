/*
 * Receives callbacks from the Meizu push SDK by overriding the MzPushMessageReceiver hooks. Only
 * the registration callback does anything, printing the registration id it receives to standard
 * output; the status, tag, alias and unregister callbacks are all left empty.
 */
package com.dalrenex.app;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushMsgReceiver extends MzPushMessageReceiver {
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onRegister(Context context, String s) {
        // The id is joined into the string as given, so a null id prints as the word null.
        System.out.println("meizu RegistrationId: "+ s);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }
}
