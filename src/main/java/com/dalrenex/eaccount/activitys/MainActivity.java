/*
 * Reads an app key and secret from its launching intent, initializes the CtAuth SDK with them and
 * opens the SDK's auth screen straight from onCreate. On success the token fields become a JSON
 * string in the "result" extra and the activity finishes with RESULT_OK. The fail and custom-deal
 * callbacks finish with RESULT_CANCELED instead. The two view handlers open the full or mini auth
 * screens but only log the outcome. mapParams is shared, and whichever method creates it first
 * fixes its flags.
 */
package com.dalrenex.eaccount.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import com.dalrenex.eaccount.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private Context mContext;
    private String APPKEY;
    private String APPSECRET;

    HashMap<String, String> mapParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the launcher omits an extra, so a missing key or secret
        // reaches the SDK as null.
        APPKEY = getIntent().getStringExtra("appkey");
        APPSECRET = getIntent().getStringExtra("appsecret");
        setContentView(R.layout.activity_main);
        init();
    }

    private void init(){
        mContext = this;
        // The SDK is initialized with the key pair before any auth screen in this class is opened.
        CtAuth.getInstance().init(mContext, APPKEY, APPSECRET);

        // 实例化一个map
        if (mapParams == null) {
            // The map is built only when null. Since init runs in onCreate, both flags here are
            // "false", and a later openMIniAuth finds the map already set and keeps these values
            // instead of its own "true" ones.
            mapParams = new HashMap();
            // 是否显示问题。 true : 显示， false : 不显示，使用默认的文案。
            mapParams.put("isShowQa", "false");
            // 是否显示其他登陆的按钮。 true : 显示， false : 不显示，使用默认的文案。
            mapParams.put("isShowOtherLogin", "false");
        }

        // Every callback of this listener calls finish, so the launching activity always receives
        // a result from this screen.
        CtAuth.getInstance().openAuthActivity(mContext,"",new ArrayList(), mapParams, new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " + data.toString());
                Intent intent = new Intent();
                // The JSON holds seven keys, from accessToken through loginMode, each copied from
                // the SDK's result model.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken",data.accessToken);
                    jsonObject.put("atExpiresIn",data.atExpiresIn);
                    jsonObject.put("refreshToken",data.refreshToken);
                    jsonObject.put("rfExpiresIn",data.rfExpiresIn);
                    jsonObject.put("timeStamp",data.timeStamp);
                    jsonObject.put("openId",data.openId);
                    jsonObject.put("loginMode",data.loginMode);
                }catch (Exception e){
                    e.printStackTrace();
                    //处理出错情况
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
                // The launching code reads the JSON string back with getStringExtra under the same
                // "result" key.
                intent.putExtra("result",jsonObject.toString());
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFail(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " + data.toString());
                Intent intent = new Intent();
                // An empty intent with RESULT_CANCELED sends the launcher down its failure path,
                // where no "result" extra is read.
                setResult(RESULT_CANCELED,intent);
                finish();
            }

            @Override
            public void onCustomDeal(int code, String msg) {
                Log.i(TAG, "onSuccess: " + code);
                Log.i(TAG, "onSuccess: " + msg);
                Intent intent = new Intent();
                // Custom-deal codes are treated the same as a failure, with only the code and
                // message logged.
                setResult(RESULT_CANCELED,intent);
                finish();
            }
        });
    }
    /**
     * 打开鉴权链接
     *
     * @param view
     */
    public void openAuth(View view) {

        // This opens the auth screen with the SDK defaults. None of its callbacks sets a result or
        // finishes the activity.
        CtAuth.getInstance().openAuthActivity(mContext, new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " + data.toString());
            }

            @Override
            public void onFail(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " + data.toString());
            }

            @Override
            public void onCustomDeal(int code, String msg) {
                Log.i(TAG, "onSuccess: " + code);
                Log.i(TAG, "onSuccess: " + msg);
            }
        });
    }



    public void openMIniAuth(View view) {
        // 实例化一个map
        if (mapParams == null) {
            mapParams = new HashMap();
            //是否显示问题。 true : 显示， false : 不显示，使用默认的文案。
            mapParams.put("isShowQa", "true");
            //是否显示其他登陆的按钮。 true : 显示， false : 不显示，使用默认的文案。
            mapParams.put("isShowOtherLogin", "true");
        }
        // The mini screen reuses the shared flags map, and its outcome is only logged.
        CtAuth.getInstance().openMiniActivity(mContext, mapParams, new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " + data.toString());
            }

            @Override
            public void onFail(AuthResultModel data) {
                Log.i(TAG, "onSuccess: " +  data.toString());

            }

            @Override
            public void onCustomDeal(int code, String msg) {
                Log.i(TAG, "onSuccess: " + code);
                Log.i(TAG, "onSuccess: " + msg);
            }
        });

    }
}
