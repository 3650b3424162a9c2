/*
 * Lazily created singleton that passes login, account-center, logout, extra-data and exit calls to
 * the user plugin built by the plugin factory. Each of these methods checks the plugin for null
 * first, so calls made before init are ignored without any error.
 */
package com.zenrezo.sdk.plugin;

import com.zenrezo.sdk.IUser;
import com.zenrezo.sdk.PluginFactory;
import com.zenrezo.sdk.UserExtraData;

public class AvalonUser {
	
	private IUser userPlugin;
	private AvalonUser(){}
	
	public void init(){
		// 1 selects the user plugin type
		userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
	}
	
	private static AvalonUser instance;
	
	public static AvalonUser getInstance(){
		if(instance == null){
			instance = new AvalonUser();
		}
		return instance;
	}
	
	public boolean isSupport(String method){
		// Returns false rather than throwing while init has not yet set the plugin.
		return userPlugin == null ? false : userPlugin.isSupportMethod(method);
	}
	
	public void login(){
		if(userPlugin != null){
			userPlugin.login();
		}
	}
	
	/**
	 * Calls loginCustom rather than login, so the custom data string reaches the plugin.
	 */
	public void login(String customData){
		if(userPlugin != null){
			userPlugin.loginCustom(customData);
		}
	}
	
	public void switchLogin(){
		if(userPlugin != null){
			userPlugin.switchLogin();
		}
	}
	
	public void showAccountCenter(){
		if(userPlugin != null){
			userPlugin.showAccountCenter();
		}
	}
	
	public void logout(){
		if(userPlugin != null){
			userPlugin.logout();
		}
	}
	
	public void submitExtraData(UserExtraData extraData){
		if(userPlugin != null){
			userPlugin.submitExtraData(extraData);
		}
	}
	
	public void exit(){
		if(userPlugin != null){
			userPlugin.exit();
		}
	}
}
