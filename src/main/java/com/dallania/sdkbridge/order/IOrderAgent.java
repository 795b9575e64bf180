package com.dallania.sdkbridge.order;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The do* methods carry out the work that the matching public calls prepare.
 */
public interface IOrderAgent
{
	void initOrder(String param);
	void restoreAllUnConsunmeProduct(String param);
	void restoreAllOrders(String param);
	void clearPendingOrders(String param);
	void requestOrder(String param1, String param2, String param3, String payChannel, String extra );
	/**
	 * Called by doRequestOrder after the order info is built and before the request task starts.
	 */
	void onRequestOrderInfo(OrderRequestInfo orderRequestInfo);
	void doRequestOrder(String param1, String param2, String param3, String payChannel, String extra );
	void checkOrder(String param1, String param2);
	void doCheckOrder(ProgressDialog param1, String param2, int param3, int param4);
	void restoreOrder(Activity param1, String param2, String param3);
	void doRestoreOrder(Activity param1, ProgressDialog param2, String param3, boolean param4);
	void confirmOrder(String param1, String param2);
	void doComfirmOrder(String param1, String param2);
	void onRestoreOrder(String param1, String param2, String param3, double param4, String param5);
	IOrderAgent getOrderAgent();
}
