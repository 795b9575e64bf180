package com.dallania.sdkbridge.order;

/**
 * An order as the server reports it when it is checked or restored.
 */
public class OrderInfo
{
	public String orderId;
	public String productId;
	public String productName;
}
