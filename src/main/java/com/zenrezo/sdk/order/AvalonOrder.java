package com.zenrezo.sdk.order;

/**
 * An order that the game's server made: its number and the channel's order data.
 */
public class AvalonOrder {

	/**
	 * Both fields are final and set once, from the server's data in AvalonOrderUtils.getOrder.
	 */
	private final String order;
	private final String extension;

	public AvalonOrder(String order, String extension) {
		this.order = order;
		this.extension = extension;
	}

	public String getOrder() {
		return order;
	}

	public String getExtension() {
		return extension;
	}
}
