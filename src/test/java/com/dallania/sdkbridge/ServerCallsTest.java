package com.dallania.sdkbridge;

import android.app.ProgressDialog;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.order.HistoryOrderManager;
import com.dallania.sdkbridge.order.OrderConfig;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.order.https_task.OtherDataTask;
import com.dallania.sdkbridge.pay.record.PayRecordManager;
import com.dallania.sdkbridge.util.SignUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServerCallsTest extends BridgeHarness
{
	static final String UNPAID = "订单支付失败。若发生丢单请勿重复支付，并联系客服";

	File pendingFile()
	{
		return new File(activity.getFilesDir(), "pending_orders.txt");
	}

	@Test
	public void sendTokenLogsInWithTheServersAccount() throws Exception
	{
		activity.sendToken("abc", "");
		idleUntil(() -> sent("onLogin", "10001"));
		assertTrue(sent("set_uid", "10001"));
		assertEquals("10001", activity.getUid(""));
	}

	@Test
	public void loginErrorAndMissingServerAreToasted() throws Exception
	{
		activity.sendToken("", "");
		idleUntil(() -> ShadowToast.showedToast("登录错误:101"));

		server.stop();
		ShadowToast.reset();
		activity.sendToken("abc", "");
		idleUntil(() -> ShadowToast.showedToast("登录失败,请检查网络"));
		assertEquals("", activity.getUid(""));
	}

	@Test
	public void doRequestOrderKeepsTheOrderAndPaysIt() throws Exception
	{
		String orderId = requestOrder("gem");

		assertEquals(Arrays.asList(orderId), Files.readAllLines(pendingFile().toPath()));
		assertEquals("gem_name", HistoryOrderManager.getInstance().getOrders().get(0).productName);
		assertEquals(orderId, OrderManager.payingOrder.orderId);
		assertEquals(600, server.orders.get(orderId).totalPrice);
	}

	@Test
	public void requestOrderOfTheUnpayableDefaultRequestsNothing() throws Exception
	{
		activity.requestOrder("gem", "Gems", "600", "alipay", "");
		activity.doRequestOrder("gem", "Gems", "", "alipay", "");
		idleUntil(() -> ShadowToast.showedToast("获取订单号失败,请检查网络"));
		assertTrue(server.orders.isEmpty());
		assertTrue(OrderManager.pendingOrders.isEmpty());
	}

	@Test
	public void checkOrderOfAPaidOrderTellsUnityAndRecordsTheProduct() throws Exception
	{
		String orderId = requestOrder("gem");
		server.orders.get(orderId).paid = true;

		activity.onPaySuccess(orderId, "gem", "");
		idleUntil(() -> sent("onPayCheckSuccess", orderId + ";gem"));
		assertTrue(HistoryOrderManager.getInstance().isOrderPayed(orderId));
		assertTrue(PayRecordManager.isRepeatBount("gem"));
		assertEquals(null, OrderManager.payingOrder);
	}

	@Test
	public void checkOrderOfAnUnpaidOrderTriesTwiceInOnceModeThenToasts() throws Exception
	{
		String orderId = requestOrder("gem");
		int before = OrderManager.getOrderIndex();

		activity.checkOrder(orderId, "once");
		idleUntil(() -> ShadowToast.showedToast(UNPAID));
		assertEquals(before + 3, OrderManager.getOrderIndex());
		assertFalse(HistoryOrderManager.getInstance().isOrderPayed(orderId));
	}

	@Test
	public void restoreOrderTellsUnityOfAPaidOrderAndDropsAnUnpaidOne() throws Exception
	{
		String paid = requestOrder("gem");
		String unpaid = requestOrder("coin");
		server.orders.get(paid).paid = true;

		activity.restoreOrder(activity, paid, "");
		idleUntil(() -> sent("onRestoreOrders", paid + ";gem"));
		activity.restoreOrder(activity, unpaid, "");
		idleUntil(() -> ShadowToast.showedToast("此订单没有进行支付,如有疑问请咨询客服"));
		assertTrue(OrderManager.pendingOrders.isEmpty());
	}

	@Test
	public void restoreAllOrdersWalksThePendingListFromTheFile() throws Exception
	{
		String first = requestOrder("gem");
		String second = requestOrder("coin");
		server.orders.get(first).paid = true;
		server.orders.get(second).paid = true;
		OrderManager.pendingOrders = new ArrayList<String>();

		activity.restoreAllOrders("clear");
		idleUntil(() -> sent("onRestoreOrders", second + ";coin"));
		assertTrue(sent("onRestoreOrders", first + ";gem"));
		assertEquals(0, pendingFile().length());
	}

	@Test
	public void restoreAllOrdersEndsOnABadReplyOrADownServerAndKeepsTheOrders() throws Exception
	{
		String first = requestOrder("gem");
		String second = requestOrder("coin");

		OrderConfig.QUERY_URL = server.url("confirm_order");
		activity.restoreAllOrders("");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("校验订单失败,请检查网络"));
		assertEquals(Arrays.asList(first, second), OrderManager.pendingOrders);

		server.stop();
		activity.restoreAllOrders("");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(first, second), OrderManager.pendingOrders);
	}

	@Test
	public void malformedServerUrlsAreToastedAndCloseTheDialog() throws Exception
	{
		SdkConfig.getInstance().appParams.setProperty("loginUrl", "");
		activity.sendToken("abc", "");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("登录失败,请检查网络"));

		OrderConfig.REQUEST_URL = "";
		activity.doRequestOrder("gem", "Gems", "600", "alipay", "");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("获取订单号失败,请检查网络"));

		OrderConfig.QUERY_URL = "";
		activity.checkOrder("ORD1001", "once");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("校验订单失败,请检查网络"));

		OrderConfig.DATA_URL = "";
		ProgressDialog dialog = ProgressDialog.show(activity, "", "");
		OtherDataTask.StartTaskOnMainThread(dialog, 3, "vip", "gift", null);
		idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void pendingOrdersSurviveAReloadAndClearEmptiesThem() throws Exception
	{
		String orderId = requestOrder("gem");
		OrderManager.pendingOrders = new ArrayList<String>();
		OrderManager.LoadPendingOrdersFromFile();
		assertEquals(Arrays.asList(orderId), OrderManager.pendingOrders);

		activity.clearPendingOrders("");
		assertTrue(OrderManager.pendingOrders.isEmpty());
		assertEquals(0, pendingFile().length());
	}

	@Test
	public void confirmOrderRemovesItAndTheServerNoLongerOffersIt() throws Exception
	{
		String orderId = requestOrder("gem");
		server.orders.get(orderId).paid = true;

		activity.confirmOrder(orderId, "");
		assertTrue(OrderManager.pendingOrders.isEmpty());
		idleUntil(() -> server.orders.get(orderId).confirmed);
		activity.restoreOrder(activity, orderId, "");
		idleUntil(() -> ShadowToast.showedToast("此订单没有进行支付,如有疑问请咨询客服"));
	}

	@Test
	public void otherDataReachesTheHandlerOrToastsAndDismisses() throws Exception
	{
		AtomicReference<String> json = new AtomicReference<String>();
		ProgressDialog dialog = ProgressDialog.show(activity, "", "");
		OtherDataTask.StartTaskOnMainThread(dialog, 3, "vip", "gift", json::set);
		idleUntil(() -> json.get() != null);
		assertTrue(json.get().contains("\"feature\":\"vip\""));
		assertFalse(dialog.isShowing());

		server.stop();
		ProgressDialog failing = ProgressDialog.show(activity, "", "");
		OtherDataTask.StartTaskOnMainThread(failing, 3, "vip", "gift", json::set);
		idleUntil(() -> ShadowToast.showedToast("登录失败,请检查网络"));
		assertFalse(failing.isShowing());
	}

	@Test
	public void signIsTheMd5OfTheParametersAndTheSecretKey()
	{
		assertEquals("26b867589133ad8c79a3bf608ff2cc93", SignUtil.GetSign("order_id=ORD1001"));
		String key = OrderConfig.SECRET_KEY;
		OrderConfig.SECRET_KEY = "other";
		try
		{
			assertFalse(SignUtil.GetSign("order_id=ORD1001").equals("26b867589133ad8c79a3bf608ff2cc93"));
		}finally
		{
			OrderConfig.SECRET_KEY = key;
		}
		assertEquals("1", SdkConfig.getInstance().channelId);
	}
}
