package com.galmera.ghomecore.pay;

/**
 * The target for the /pay/googlePayVerify reply. The caller reads only the result code.
 */
public class PayValidateRspInfo {

	public PayValidateRspInfo() {
	}
}
