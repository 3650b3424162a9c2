package com.zenrezo.sdk;

/**
 * What the game asks to pay: the order number, the pay way and the channel's order data.
 */
public class PayParams {

	/**
	 * Sent to the game's server as "extension", beside orderID and payWay, when an order is asked
	 * for.
	 */
	private String extension;
	private String orderID;
	private String payWay;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
}
