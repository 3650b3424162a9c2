/*
 * Static bridge between the Unity game and the Avalon SDK. Most methods post their work to the
 * main thread with runOnMainThread. Results return through UnityPlayer.UnitySendMessage to the
 * AvalonSupport object's CheckCallBack, LoginCallBack or PayCallBack. Support for plugin 1 decides
 * whether AvalonUser is called or a skip result is sent back instead. CallPay only prepares
 * PayParams for OrderTask, while onGotOrder takes a PayParams and an order, copies the order into
 * it and starts the payment.
 */
package com.telrezo.penguin;

import android.util.Log;
import android.widget.Toast;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.PluginFactory;
import com.zenrezo.sdk.UserExtraData;
import com.zenrezo.sdk.order.AvalonOrder;
import com.zenrezo.sdk.plugin.AvalonPay;
import com.zenrezo.sdk.plugin.AvalonUser;
import com.zenrezo.sdk.utils.LogUtils;
import com.zenrezo.sdk.verify.AvalonToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatfromSdkSupport {
	
	/**
	 * Used only by the android.util.Log calls; the LogUtils calls do not take a tag.
	 */
	static String TAG = "AvalonSDK";
	
	/**
	 * Returns nothing; the answer reaches the game later as "0" (skip Avalon login) or "1" in
	 * CheckCallBack, computed on the main thread.
	 */
	public static void CheckLogin()
	{
		AvalonSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				int currChannel = AvalonSDK.getInstance().getCurrChannel();
				// 用户插件不可用或渠道 4501/4502 时不走 Avalon 登录
				if(!PluginFactory.getInstance().isSupportPlugin(1) 
						|| currChannel == 4501 
						|| currChannel == 4502){
					UnityPlayer.UnitySendMessage("AvalonSupport", "CheckCallBack", "0");
				}else
				{
					LogUtils.i("support avalon");
					UnityPlayer.UnitySendMessage("AvalonSupport", "CheckCallBack", "1");
				}
			}
		});
	    
	}
	
	
	/**
	 * When plugin 1 is unsupported, the game still gets a LoginCallBack, with {"isSkip":true}, so
	 * it can go on without an SDK login.
	 */
	public static void Login() {
		Log.d(TAG, "OnLoginCalled!!");
		AvalonSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(PluginFactory.getInstance().isSupportPlugin(1))
					AvalonUser.getInstance().login();
				else
				{
					try{
						JSONObject json = new JSONObject();
						json.put("isSkip", true);
						UnityPlayer.UnitySendMessage("AvalonSupport", "LoginCallBack", json.toString());
					}catch (JSONException e) {
						LogUtils.e("error AvalonVerify.parseAuthResult", e);
					}
				}
			}
		});
	}
	
	/**
	 * Same flow as Login, but passes the caller's info to AvalonUser.login; info is final so the
	 * Runnable can capture it.
	 */
	public static void LoginCustom(final String info) {
		AvalonSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(PluginFactory.getInstance().isSupportPlugin(1))
					AvalonUser.getInstance().login(info);
				else
				{
					try{
						JSONObject json = new JSONObject();
						json.put("isSkip", true);
						UnityPlayer.UnitySendMessage("AvalonSupport", "LoginCallBack", json.toString());
					}catch (JSONException e) {
						LogUtils.e("error AvalonVerify.parseAuthResult", e);
					}
				}
			}
		});
	}


	/**
	 * Does nothing when plugin 1 is unsupported, and in neither case is a callback sent to the
	 * game.
	 */
	public static void Exit() {
		Log.d(TAG, "OnGameExit!!");
		AvalonSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(PluginFactory.getInstance().isSupportPlugin(1))
				    AvalonUser.getInstance().exit();
			}
		});
	}

	/**
	 * Unlike CallPay, pays at once on the calling thread with the caller's order number and
	 * extension, sets no pay way and fetches no order.
	 */
	public static void PlatformPay(String number,String where){
		PayParams payparams = new PayParams();
		payparams.setExtension(where);											
		payparams.setOrderID(number);
		AvalonPay.getInstance().pay(payparams);
	}
	
	/**
	 * The order ID is set from the money argument and the pay way from serverId, so callers must
	 * pass values in that order. The game server's order replaces them in onGotOrder before paying.
	 */
	public static void CallPay(String serverId,String money,String extension) {
		PayParams payparams = new PayParams();
		payparams.setExtension(extension);											
		payparams.setOrderID(money);
		payparams.setPayWay(serverId);
		// The method returns here without paying; the payment itself starts only when onGotOrder
		// is called with these params.
		new OrderTask().execute(payparams);
	}
	
				 /**
		 * 上传游戏角色数据
		 * 
		 * @param jsonstring
		 *            角色数据的JSON字符串
		 */
		public static void SubmitRoleData(String jsonstring){
			Log.d(TAG, "SubmitUserData!!");
			try{
				// Without plugin 1 the JSON is not parsed at all, so malformed input goes
				// unnoticed.
				if(PluginFactory.getInstance().isSupportPlugin(1)){
					// Any missing or mistyped key, other than dataType and moneyNum (0 when absent),
					// throws JSONException; the catch is empty, so no data is submitted and nothing
					// is reported.
					JSONObject result = new JSONObject(jsonstring); 
					
					// Final because the Runnable below reads it; parsing runs on the caller's
					// thread and only the submit runs on the main thread.
					final UserExtraData extraData = new UserExtraData();
					extraData.setRoleID(result.getString("roleID")); // 设置角色id
					extraData.setRoleName(result.getString("roleName")); // 设置角色名称
					extraData.setRoleLevel(result.getString("roleLevel")); // 角色等级
					extraData.setDataType(result.optInt("dataType"));
					// roleCreateAt and roleLevelCTime must be numeric values that fit a long, and
					// serverID one that fits an int.
					extraData.setRoleCreateTime(result.getLong("roleCreateAt")); // 角色创建时间
					extraData.setServerID(result.getInt("serverID")); // 所在区服id
					extraData.setServerName(result.getString("serverName")); // 所在区服名称
					extraData.setMoneyNum(result.optInt("moneyNum"));
					extraData.setRoleLvChangeTime(result.getLong("roleLevelCTime"));
					
					AvalonSDK.getInstance().runOnMainThread(new Runnable() {				
						@Override
						public void run() {
							AvalonUser.getInstance().submitExtraData(extraData);
						}
					});
				}
			}catch(JSONException e) {
				
			}
		}
	

	/**
	 * Same channel value that CheckLogin compares with 4501 and 4502.
	 */
	public static int GetChannelId(){
		return AvalonSDK.getInstance().getCurrChannel();
	}
	
	public static String GetPlatFormTag(){
		return AvalonSDK.getInstance().getPlatform();
	}
	
	
	/**
	 * For a successful token, returns e.g. {"isSuceed":true,"userId":…,"userName":…,"token":…};
	 * returns "" for no token, an unsuccessful one, or a JSON error.
	 */
	public static String IsLoginYSDK()
    {
		JSONObject result = null;
		AvalonToken token = AvalonSDK.getInstance().getUToken();
        if (token != null && token.isSuc())
        {
        	try{
        		result = new JSONObject();
        		result.put("isSuceed", token.isSuc());
        		result.put("userId", token.getUserID());
        		result.put("userName", token.getUsername());
        		result.put("token", token.getToken());
        		return result.toString(); 
        	}
        	catch (JSONException e) {
			}
        }
        return "";
    }
	
	  /**
	   * Runs on the main thread because it shows toasts through UnityPlayer.currentActivity.
	   */
	  public static void onGotOrder(final PayParams payInfo, final AvalonOrder order) {
	        Log.e(TAG, "Get Order Success");
	        AvalonSDK.getInstance().runOnMainThread(new Runnable() {
	            @Override
	            public void run() {
	                // A null order shows a toast, sends PayCallBack with isSuceed false and that
	                // message as extra, and makes no payment.
	                if (null == order) {
	                    Toast.makeText(UnityPlayer.currentActivity, "获取订单号失败", Toast.LENGTH_SHORT).show();
	                    JSONObject result = new JSONObject();
	                    try{
	                    	result.put("isSuceed", false);
	                    	result.put("extra", "获取订单号失败");
	                    	UnityPlayer.UnitySendMessage("AvalonSupport", "PayCallBack", result.toString());
	                    }catch(Exception e){
	                    	
	                    }
	                } else {
	                    if (null != order) {
	                        Toast.makeText(UnityPlayer.currentActivity, "订单号:" + order.getOrder(), Toast.LENGTH_SHORT).show();
	                        payInfo.setOrderID(order.getOrder());
	                        payInfo.setExtension(order.getExtension());
	                    }
	                    // payInfo keeps the pay way set in CallPay; only the order ID and
	                    // extension were replaced.
	                    AvalonPay.getInstance().pay(payInfo);
	                }
	            }
	        });
	    }
		
	
}
