/*
 * Static wrappers pass ListenerClient's initialize, charge-info, charge and pay results straight
 * through; construct a PaymentBridge first, since its constructor sets the shared client.
 */
package app.payment;

import client.ListenerClient;

public final class PaymentBridge {

	public static ListenerClient client;

	public PaymentBridge()
	{
		client = new ListenerClient(null, "YOUR_APP_ID", "feegame");
	}

	public static boolean initPayment()
	{
		return client.initialize();
	}

	public static String queryChargeInfo()
	{
		return client.getChargeInfo();
	}

	public static String queryCharge()
	{
		return client.getCharge();
	}

	public static String doPayment()
	{
		return client.doPay();
	}
}
