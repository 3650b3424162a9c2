/*
 * Lazily created singleton that hands payment calls to the pay plugin built by the plugin factory.
 */
package com.zenrezo.sdk.plugin;

import com.zenrezo.sdk.IPay;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.PluginFactory;

public class AvalonPay {
	private IPay payPlugin;
	private AvalonPay(){}
	private static AvalonPay instance;
	public static AvalonPay getInstance(){
		if(instance == null){
			instance = new AvalonPay();
		}
		return instance;
	}
	
	public void init(){
		// 2 selects the pay plugin type
		payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
	}
	
	public boolean isSupport(String method){
		return payPlugin == null ? false : payPlugin.isSupportMethod(method);
	}
	
	public void pay(PayParams data){
		// Before init has run, pay is silently ignored, so nothing tells the caller that the
		// payment never started.
		if(payPlugin != null){
			payPlugin.pay(data);
		}
	}

}
