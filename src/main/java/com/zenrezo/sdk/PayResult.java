package com.zenrezo.sdk;

/**
 * The outcome of a payment, with the reason when it failed.
 */
public class PayResult {

	private boolean suc;
	/**
	 * Why the payment failed; meaningful only when suc is false.
	 */
	private String failRes;
	private String productID;

	public boolean isSuc() {
		return suc;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public String getFailRes() {
		return failRes;
	}

	public void setFailRes(String failRes) {
		this.failRes = failRes;
	}

	public String getProductID() {
		return productID;
	}
}
