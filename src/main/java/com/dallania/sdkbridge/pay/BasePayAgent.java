/*
 * A channel's success is passed to the current activity's IOrderAgent for a server check. Once the
 * check succeeds, the order is marked paid in the history, the product is recorded, the pay is
 * logged to statistics if the activity offers them, and Unity is told. Fail and unknown results
 * only reach Unity, carrying the order id.
 */
package com.dallania.sdkbridge.pay;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.order.HistoryOrderManager;
import com.dallania.sdkbridge.order.IOrderAgent;
import com.dallania.sdkbridge.order.OrderInfo;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.pay.record.PayRecordManager;
import com.dallania.sdkbridge.statistic.IStatisticsAgent;
import com.dallania.sdkbridge.util.UnityCaller;
import com.unity3d.player.UnityPlayer;

/**
 * Default pay flow: pay remembers the order and hands it to the channel's doPay; the results go
 * to the order history and to Unity.
 */
public abstract class BasePayAgent implements IPayAgent
{
	public void pay( String orderId, String productId, String productName, String price, String payChannel, String extra )
	{
		OrderInfo order = new OrderInfo();
		order.orderId = orderId;
		order.productId = productId;
		order.productName = productName;
		// Set before doPay runs. A later pay call replaces the previous order.
		OrderManager.payingOrder = order;

		doPay(orderId, productId, productName, price, payChannel, extra);
	}

	/*
	 * 渠道支付成功后, 向服务器校验订单
	 * */
	public void onPaySuccess( String orderId, String itemId, String extra )
	{
		((IOrderAgent) UnityPlayer.currentActivity).checkOrder(orderId, extra);
	}

	public void onPayCheckSuccess( String orderId, String itemId, String itemName, double CNY, String extra )
	{
		// Marks the order paid, adding it to the history if it is absent. The product is also
		// recorded, so buying it again prompts first.
		HistoryOrderManager.getInstance().saveOrder(orderId, itemName, true);
		PayRecordManager.recordPurchase(itemId);

		if(UnityPlayer.currentActivity instanceof IStatisticsAgent)
		{
			// The channel id from SdkConfig goes into logPay's payChannel argument.
			String channelId = SdkConfig.getInstance().channelId;
			((IStatisticsAgent)UnityPlayer.currentActivity).getStatisticsAgent().logPay(orderId, itemId, itemName, CNY, channelId, extra);
		}

		// Unity receives "id;item", for example "42;gem".
		UnityCaller.sendMessage("onPayCheckSuccess", orderId + ";" + itemId);
	}

	public void onPayInfoSuccess( String args )
	{
		UnityCaller.sendMessage("onPayInfoSuccess", args);
	}

	public void requestPayInfo( String priceType, String requestIds )
	{
		// 默认不做处理
	}

	public void initPayInfo()
	{
		// 默认不做处理
	}

	public void onPayUnknown( String orderId, String extra )
	{
		UnityCaller.sendMessage("onPayUnknown", orderId);
	}

	public void onPayFail( String orderId, String extra )
	{
		UnityCaller.sendMessage("onPayFail", orderId);
	}

	public void onPayCancel( String orderId, String extra )
	{
		// A cancel also flags the history entry. An id that is not in the history only reaches
		// Unity.
		HistoryOrderManager.getInstance().cancelOrder(orderId);
		UnityCaller.sendMessage("onPayCancel", orderId);
	}

	public IPayAgent getPayAgent()
	{
		return this;
	}
}
