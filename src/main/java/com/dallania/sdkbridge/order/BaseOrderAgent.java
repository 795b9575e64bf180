/*
 * Drives the order flow for Unity. requestOrder checks payability and repeat purchases.
 * doRequestOrder then builds an OrderRequestInfo, lets the subclass adjust it in
 * onRequestOrderInfo, and starts OrderRequestTask behind a progress dialog. Checking, restoring
 * and confirming hand off in the same way to OrderCheckTask, OrderRestoreTask and
 * OrderConfirmTask. Pending order ids live in OrderManager's shared static list and its file. The
 * current Unity activity serves as the dialog context and is cast to the pay and statistics
 * interfaces. initOrder and onRequestOrderInfo are left to subclasses.
 */
package com.dallania.sdkbridge.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.order.https_task.OrderCheckTask;
import com.dallania.sdkbridge.order.https_task.OrderConfirmTask;
import com.dallania.sdkbridge.order.https_task.OrderRequestTask;
import com.dallania.sdkbridge.order.https_task.OrderRestoreTask;
import com.dallania.sdkbridge.pay.IPayAgent;
import com.dallania.sdkbridge.pay.record.PayRecordManager;
import com.dallania.sdkbridge.statistic.IStatisticsAgent;
import com.dallania.sdkbridge.util.UnityCaller;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public abstract class BaseOrderAgent implements IOrderAgent
{
	public void restoreAllUnConsunmeProduct( String message )
	{
		// 默认不做处理
	}

	/**
	 * Restores only the first pending id per call, passing mode "restoreAll" on. mode must not be
	 * null, since equals is called on it.
	 */
	public void restoreAllOrders( String mode )
	{
		OrderManager.LoadPendingOrdersFromFile();
		if( OrderManager.pendingOrders.size() > 0 )
		{
			if( mode.equals( "clear" ))
			{
				OrderManager.ClearPendingOrdersToFile();
			}

			restoreOrder(UnityPlayer.currentActivity, OrderManager.pendingOrders.get(0), "restoreAll");
		}
	}

	public void clearPendingOrders( String message )
	{
		// Replaces the list with a new empty one and persists that empty list through
		// SavePendingOrdersToFile.
		OrderManager.pendingOrders = new ArrayList<String>();
		OrderManager.SavePendingOrdersToFile();
	}

	/*
	 * 只管自己产生order id, 但不负责发起check的校验
	 * */
	public void requestOrder( final String productId, final String productName, final String price, final String payChannel, final String extra )
	{
		// The current activity must implement IPayAgent, or this cast throws ClassCastException.
		// When it is not payable, onUnPayable handles it and no order is created.
		if (!((IPayAgent) UnityPlayer.currentActivity).isPayable())
		{
			((IPayAgent) UnityPlayer.currentActivity).onUnPayable();
			return;
		}

		// For a repeat purchase the user decides in a dialog. Continue creates the order anyway;
		// cancel opens the order history instead.
		if( PayRecordManager.isRepeatBount( productId ))
		{
			PayRecordManager.showDialog(new PayRecordManager.AlertHandler() {

				@Override
				public void onContinuePurchase() {

					doRequestOrder(productId, productName, price, payChannel, extra);
				}

				@Override
				public void onCancelPurchase() {

					HistoryOrderManager.getInstance().showHistoryOrders();
				}
			});
		}else{

			doRequestOrder(productId, productName, price, payChannel, extra);
		}
	}

	/*
	 * 直接产生订单
	 * */
	public void doRequestOrder( final String productId, final String productName, final String price, final String payChannel, final String extra )
	{
		String appId = SdkConfig.getInstance().getAppParam("appId");
		String packageId = SdkConfig.getInstance().getAppParam("packageId");
		// channelId is stored as a string, so a non-numeric value makes parseInt throw before any
		// dialog or request starts. channelName is passed as the callback domain.
		int channelId = Integer.parseInt(SdkConfig.getInstance().channelId);
		String callbackDomain = SdkConfig.getInstance().channelName;

		OrderRequestInfo orderInfo = new OrderRequestInfo(
				callbackDomain,
				channelId,
				appId,
				productId,
				productName,
				price,
				packageId,
				payChannel);

		// Subclass hook, called before the task starts so it can change orderInfo fields, such as
		// the total_price logged below.
		onRequestOrderInfo(orderInfo);

		Log.i("Order", "order info price:" + orderInfo.total_price);

		String actName = SdkConfig.getInstance().getAppName();
		String dialogMsg = "正在获取订单号";
		OrderRequestTask.StartTaskOnMainThread(
				ProgressDialog.show(UnityPlayer.currentActivity, actName, dialogMsg),
				orderInfo);
	}

	/*
	 * 发起校验请求
	 * */
	public void checkOrder( String orderId, String mode )
	{
		// Six attempts by default, two in "once" mode. The max and current counts start equal, so
		// OrderCheckTask receives for example (6, 6).
		int tryCount = 6;
		if( "once".equals(mode))
			tryCount = 2;	// once 模式只做2次请求

		doCheckOrder(ProgressDialog.show(
				UnityPlayer.currentActivity,
				SdkConfig.getInstance().getAppName(),
				"正在检查支付结果"),
				orderId,
				tryCount,
				tryCount);

		// payingOrder is cleared as soon as doCheckOrder returns.
		OrderManager.payingOrder = null;
	}

	public void doCheckOrder(final ProgressDialog dialog, final String orderId, final int maxRetriedCount, final int currentRetriedCount )
	{
		OrderCheckTask.StartTaskOnMainThread(dialog, orderId, maxRetriedCount, currentRetriedCount);
	}

	public void restoreOrder( Activity context, String orderId, String mode )
	{
		// Any mode other than "restoreAll", including null, restores just this one order.
		boolean isRestoreAll = mode != null && mode.equals("restoreAll");
		doRestoreOrder(
				context,
				ProgressDialog.show(
						context,
						SdkConfig.getInstance().getAppName(),
						"正在尝试恢复未到账订单"),
				orderId,
				isRestoreAll);
	}

	public void doRestoreOrder(Activity context, final ProgressDialog dialog, final String orderId,  boolean isRestoreAll )
	{
		OrderRestoreTask.StartTaskOnMainThread(context, dialog, orderId, isRestoreAll);
	}

	public void confirmOrder( String orderId, String extra)
	{
		// The id leaves the pending list before the confirmation is sent, whatever the result of
		// that request.
		OrderManager.RemoveOrderFromPending(orderId);
		doComfirmOrder(orderId, extra);
	}

	public void doComfirmOrder(String orderId, String extra)
	{
		// This executes the task directly instead of through a StartTaskOnMainThread helper, so
		// the caller must already be on the UI thread.
		new OrderConfirmTask().execute(orderId);
	}

	public void onRestoreOrder( String orderId, String productId, String productName, double amount, String extra )
	{
		// Logs the restored payment to statistics only when the activity implements
		// IStatisticsAgent. Unity always receives orderId and productId joined by ";", for example
		// "42;gem_100".
		if(UnityPlayer.currentActivity instanceof IStatisticsAgent)
		{
			String channelId = SdkConfig.getInstance().channelId;
			IStatisticsAgent srcAgent = (IStatisticsAgent)UnityPlayer.currentActivity;
			srcAgent.getStatisticsAgent().logPay(orderId, productId, productName, amount, channelId, extra);
		}

        UnityCaller.sendMessage("onRestoreOrders", orderId + ";" + productId);
	}

	public IOrderAgent getOrderAgent()
	{
		return this;
	}
}
