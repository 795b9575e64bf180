/*
 * pay starts a purchase, doPay runs the channel's own payment, and the on-methods carry results
 * back.
 */
package com.dallania.sdkbridge.pay;

/**
 * Pay calls and the pay results that go back to Unity.
 */
public interface IPayAgent
{
	void initPay(String extra);
	boolean isPayable();
	void onUnPayable();
	void pay(String orderId, String productId, String productName, String price, String payChannel, String extra);
	void doPay(String orderId, String productId, String productName, String price, String payChannel, String extra);
	void onPaySuccess(String orderId, String itemId, String extra);
	void onPayInfoSuccess(String args);
	void requestPayInfo(String priceType, String requestIds);
	void initPayInfo();
	void onPayUnknown(String orderId, String extra);
	void onPayFail(String orderId, String extra);
	void onPayCancel(String orderId, String extra);
	/**
	 * CNY is passed on unchanged to the statistics agent's logPay.
	 */
	void onPayCheckSuccess(String orderId, String itemId, String itemName, double CNY, String extra);
	IPayAgent getPayAgent();
}
