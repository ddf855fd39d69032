/* Stand-in for the China Telecom sign-in SDK (a sign-in service, not rebuilt): nobody is signed in unless a test signs a user in. */
package cn.com.chinatelecom.account.lib.app.helper.listener;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

public interface AuthResultListener {
    void onSuccess(AuthResultModel data);

    void onFail(AuthResultModel data);

    void onCustomDeal(int code, String msg);
}
