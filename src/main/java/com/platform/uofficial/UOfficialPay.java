package com.platform.uofficial;

import com.mellelia.penguin.core.payutils.PayAlipay;
import com.zenrezo.sdk.IPay;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.utils.Arrays;

/**
 * The official channel's pay plugin: Alipay, with the order string that the extension holds.
 */
public class UOfficialPay implements IPay {

	/**
	 * isSupportMethod answers true only for these names.
	 */
	private static final String[] SUPPORTED_METHODS = { "pay", "alipay" };

	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(SUPPORTED_METHODS, method);
	}

	@Override
	public void pay(PayParams data) {
		// The extension goes to Alipay unchanged as the order string; no other field of PayParams
		// is read.
		PayAlipay.Pay(data.getExtension());
	}
}
