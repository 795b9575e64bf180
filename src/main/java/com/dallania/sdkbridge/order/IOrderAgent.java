/*
 * Declares the order operations offered to Unity: requesting, checking, restoring and confirming
 * orders, and maintaining the pending list. requestOrder, checkOrder, restoreOrder and
 * confirmOrder each have a do-prefixed counterpart that starts the actual task. onRequestOrderInfo
 * lets an implementation adjust a request before it is sent.
 */
package com.dallania.sdkbridge.order;

import android.app.Activity;
import android.app.ProgressDialog;

public interface IOrderAgent
{
	void initOrder(String extra);
	void restoreAllUnConsunmeProduct(String extra);
	void restoreAllOrders(String mode);
	void clearPendingOrders(String extra);
	void requestOrder(String productId, String productName, String price, String payChannel, String extra );
	void onRequestOrderInfo(OrderRequestInfo orderRequestInfo);
	void doRequestOrder(String productId, String productName, String price, String payChannel, String extra );
	void checkOrder(String orderId, String mode);
	void doCheckOrder(ProgressDialog dialog, String orderId, int maxRetriedCount, int currentRetriedCount);
	void restoreOrder(Activity activity, String orderId, String mode);
	void doRestoreOrder(Activity activity, ProgressDialog dialog, String orderId, boolean isRestoreAll);
	void confirmOrder(String orderId, String extra);
	void doComfirmOrder(String orderId, String extra);
	void onRestoreOrder(String orderId, String itemId, String itemName, double CNY, String extra);
	IOrderAgent getOrderAgent();
}
