package com.galmera.ghomecore.pay;

/**
 * The /pay/payprepare reply, filled by Converter from the decrypted JSON.
 */
public class PayPrepareResponse {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}
}
