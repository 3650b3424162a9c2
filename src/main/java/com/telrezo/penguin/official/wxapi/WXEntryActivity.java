/*
 * Receives WeChat SDK callbacks for login authorization and forwards the outcome to AvalonSDK.
 * onCreate and onNewIntent pass the incoming intent to the IWXAPI, which calls back onReq or
 * onResp on this activity. onResp waits one second, hides the progress dialog that onCreate
 * showed, then reports either "fail" or a JSON payload with the auth code, and finishes the
 * activity.
 */
package com.telrezo.penguin.official.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.ILoadingActivity;
import com.platform.uofficial.ThirdLoginConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat entry activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created only in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,
                ThirdLoginConstant.WX_APP_ID, false);
        // If handleIntent throws, or the SDK context cannot be cast to ILoadingActivity, the error
        // is only printed and no dialog is shown.
        try {
            api.handleIntent(getIntent(), this);
            ((ILoadingActivity) AvalonSDK.getInstance().getContext())
                    .showProgressDialog(this, "请稍后");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wx", "OnNewIntent");
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.v("WxLogin", "onReq " + req.getType());
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        Log.i("WxLogin", "baseresp.getType = " + baseResp.getType());
        // Delays by 1000 ms before hiding the dialog and reporting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WXEntryActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((ILoadingActivity) AvalonSDK.getInstance().getContext())
                                .hideProgressDialog(WXEntryActivity.this);
                        // Responses that are not auth responses report nothing but still close the
                        // activity.
                        if (baseResp instanceof SendAuth.Resp) {
                            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                            // Error codes other than the three cases below make no onLoginResult
                            // call.
                            switch (baseResp.errCode) {
                                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                                    AvalonSDK.getInstance().onLoginResult("fail");
                                    break;
                                case BaseResp.ErrCode.ERR_USER_CANCEL:
                                    AvalonSDK.getInstance().onLoginResult("fail");
                                    break;
                                case BaseResp.ErrCode.ERR_OK:
                                    try {
                                        // On success the result is a string such as
                                        // {"login_way":"wechat","pay_load":"<code>"}; a JSON
                                        // exception is swallowed, so nothing is reported.
                                        JSONObject object = new JSONObject();
                                        object.put("login_way", "wechat");
                                        object.put("pay_load", resp.code);
                                        AvalonSDK.getInstance().onLoginResult(object.toString());
                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                        }
                        WXEntryActivity.this.finish();
                    }

                });
            }
        }, 1000);
    }

}
