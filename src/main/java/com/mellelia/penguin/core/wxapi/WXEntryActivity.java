/*
 * Receives WeChat SDK callbacks and turns a WeChat login answer into a result for AvalonSDK.
 * onCreate builds an IWXAPI with ThirdLoginConstant.WX_APP_ID and hands it the launching intent,
 * and onNewIntent hands later intents to the same object; the SDK then calls onReq or onResp on
 * this activity. onResp reports any login result on the UI thread and then finishes the activity.
 */
package com.mellelia.penguin.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenrezo.sdk.AvalonSDK;
import com.platform.uofficial.ThirdLoginConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api field must be set here before any handleIntent call, because onNewIntent reuses
        // it without checking.
        api = WXAPIFactory.createWXAPI(this,ThirdLoginConstant.WX_APP_ID,false);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wx","OnNewIntent");
        // setIntent keeps getIntent() pointing at the newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.v("WxLogin", "onReq " + baseReq.getType());
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        Log.v("WxLogin", "baseresp.getType = " + baseResp.getType());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only SendAuth responses produce a login result; any other response just closes
                // the activity.
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // Denied and cancelled both report the string "fail"; any other error code
                    // falls to default and reports nothing to AvalonSDK.
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            AvalonSDK.getInstance().onLoginResult("fail");
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            AvalonSDK.getInstance().onLoginResult("fail");
                            break;
                        case BaseResp.ErrCode.ERR_OK:
                            try {
                                // On success the result looks like
                                // {"login_way":"wechat","pay_load":"<auth code>"}; if building it
                                // throws, the exception is swallowed and nothing is reported.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("login_way", "wechat");
                                jsonObject.put("pay_load", resp.code);
                                AvalonSDK.getInstance().onLoginResult(jsonObject.toString());
                            } catch (Exception e) {

                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        // This runnable is queued after the result runnable, so the result is delivered before
        // finish runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXEntryActivity.this.finish();
            }
        });
    }
}
