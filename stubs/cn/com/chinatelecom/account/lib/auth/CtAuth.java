/* Stand-in for the China Telecom sign-in SDK (a sign-in service, not rebuilt): nobody is signed in unless a test signs a user in. */
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import java.util.List;
import java.util.Map;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    private String appKey;
    private AuthResultModel signedInUser;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
    }

    /** Only a test signs a user in; null signs out. */
    public void signIn(AuthResultModel user) {
        signedInUser = user;
    }

    public void openAuthActivity(Context context, String accessCode, List<?> extras, Map<String, String> params, AuthResultListener listener) {
        answer(listener);
    }

    public void openAuthActivity(Context context, AuthResultListener listener) {
        answer(listener);
    }

    public void openMiniActivity(Context context, Map<String, String> params, AuthResultListener listener) {
        answer(listener);
    }

    private void answer(AuthResultListener listener) {
        if (signedInUser != null) {
            listener.onSuccess(signedInUser);
            return;
        }
        AuthResultModel failure = new AuthResultModel();
        failure.result = -1;
        failure.msg = "no user signed in for app " + appKey;
        listener.onFail(failure);
    }
}
