// Stand-in for the Alipay secure-pay app (a billing service, not rebuilt) that MobileSecurePayer hands
// orders to. It answers every payment as not completed (resultStatus 6001); only a test's own call
// (setPaid) makes it answer paid (9000).
package com.alipay.securepay;

public class SecurePayApp {
	private static boolean paid = false;

	/** For tests only. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static boolean isInstalled() {
		return true;
	}

	/** Takes the signed order text and returns the payment's result string. */
	public static synchronized String pay(String order) {
		// Answers at once with no payment screen, while Alipay's app waits for the user to pay.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + order + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={支付未完成};result={" + order + "}";
	}
}
