/*
 * Drives the history screen, the repeat-purchase prompt, the exit dialog and toasts through the
 * activity. Orders go to the test server with requestOrder. The history screen is built from the
 * intent that showHistoryOrders starts, and each row is read from a fresh adapter view. An order
 * is aged by editing its stored JSON directly.
 */
package com.dallania.sdkbridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallania.sdkbridge.order.HistoryOrderActivity;
import com.dallania.sdkbridge.order.HistoryOrderInfo;
import com.dallania.sdkbridge.order.HistoryOrderManager;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.pay.BasePayAgent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryAndDialogsTest extends BridgeHarness
{
	/** A game's channel activity whose pay agent can pay. */
	public static class PayableActivity extends BasePlayerActivity
	{
		@Override
		public void initAgent()
		{
			// Keeps the default agents and replaces only the pay agent. Its doPay does nothing, so
			// a request stops once the order is handed over.
			super.initAgent();
			payAgent = new BasePayAgent()
			{
				@Override
				public void initPay(String extra) {}

				@Override
				public boolean isPayable() { return true; }

				@Override
				public void onUnPayable() {}

				@Override
				public void doPay(String orderId, String productId, String productName, String price, String payChannel, String extra) {}
			};
		}
	}

	HistoryOrderActivity openHistory()
	{
		HistoryOrderManager.getInstance().showHistoryOrders();
		// showHistoryOrders only starts an intent, so the screen is built here from that intent to
		// make its views readable.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryOrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup().get();
	}

	View row( HistoryOrderActivity history, int position )
	{
		ListView list = (ListView) history.findViewById(R.id.listView);
		// The view is built with no convertView, so it always reflects the current data.
		return list.getAdapter().getView(position, null, list);
	}

	String text( View row, int id )
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyScreenListsKeptOrdersNewestFirst() throws Exception
	{
		String first = requestOrder("gem");
		String second = requestOrder("coin");
		// A new activity shows the history comes from preferences, not from the old activity.
		activity = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();

		HistoryOrderActivity history = openHistory();
		View top = row(history, 0);
		// Row 0 is the later order, since the screen lists the newest first.
		assertEquals(second, text(top, R.id.tx_order));
		assertEquals("coin_name", text(top, R.id.tx_product));
		assertEquals("支付失败", text(top, R.id.tx_status));
		// Only the first ten characters of the date are compared with those of a fresh entry.
		assertEquals(new HistoryOrderInfo().getDate().substring(0, 10), text(top, R.id.tx_date).substring(0, 10));
		assertEquals("恢复订单", text(top, R.id.btn_restore));
		assertEquals(first, text(row(history, 1), R.id.tx_order));
		assertEquals(HistoryOrderManager.SERVICE_INFO, ((TextView) history.findViewById(R.id.tx_service_desc)).getText().toString());
	}

	@Test
	public void restoreButtonFollowsPaidCanceledAndChecked() throws Exception
	{
		String orderId = requestOrder("gem");
		HistoryOrderActivity history = openHistory();
		AtomicInteger changes = new AtomicInteger();
		((ListView) history.findViewById(R.id.listView)).getAdapter().registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged() { changes.incrementAndGet(); }
		});

		activity.onPayCancel(orderId, "");
		// onPayCancel reaches cancelOrder, whose single save notifies the adapter once.
		assertEquals(1, changes.get());
		Button button = (Button) row(history, 0).findViewById(R.id.btn_restore);
		assertEquals("支付取消", text(row(history, 0), R.id.tx_status));
		assertEquals("已取消", button.getText().toString());
		// A canceled order can still be restored, so its button stays enabled.
		assertTrue(button.isEnabled());

		// Clicking marks the order checked. The same button then shows the checked label and is
		// disabled.
		button.performClick();
		assertEquals("已校验", button.getText().toString());
		assertFalse(button.isEnabled());

		// Once the order is paid, the paid label takes the place of the checked one and the button
		// stays disabled.
		HistoryOrderManager.getInstance().saveOrder(orderId, "gem_name", true);
		button = (Button) row(history, 0).findViewById(R.id.btn_restore);
		assertEquals("已到账", button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void pressingRestoreChecksARecentOrderAndRefusesAnOldOne() throws Exception
	{
		String recent = requestOrder("gem");
		String old = requestOrder("coin");
		SharedPreferences preferences = activity.getSharedPreferences("history_orders", Context.MODE_PRIVATE);
		JSONArray orders = new JSONArray(preferences.getString("orders", "[]"));
		// Stored index 1 is the second order, "coin". Its time is moved eight days back, outside
		// the week window.
		orders.getJSONObject(1).put("timeTick", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// commit writes at once, so the screen opened next reads the changed time.
		preferences.edit().putString("orders", orders.toString()).commit();
		HistoryOrderActivity history = openHistory();

		// Row 0 is the aged order, so rows follow the stored order, not time. Pressing it only
		// shows the expired toast and marks nothing checked.
		row(history, 0).findViewById(R.id.btn_restore).performClick();
		assertTrue(ShadowToast.showedToast("该订单已过期,如需恢复请联系客服"));
		assertFalse(HistoryOrderManager.getInstance().isOrderChecked(old));

		Button button = (Button) row(history, 1).findViewById(R.id.btn_restore);
		button.performClick();
		assertEquals("已校验", button.getText().toString());
		// The check gets its answer in the background, so the test idles until the resulting toast
		// appears.
		idleUntil(() -> ShadowToast.showedToast("此订单没有进行支付,如有疑问请咨询客服"));
		assertFalse(OrderManager.pendingOrders.contains(recent));
	}

	@Test
	public void weekWindowKeepsSixDaysAndDropsEight()
	{
		HistoryOrderInfo info = new HistoryOrderInfo();
		// Six days back is inside the window and eight is outside. Nothing in between is tested
		// here.
		info.timeTick = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
		assertTrue(info.withinWeek());
		info.timeTick = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
		assertFalse(info.withinWeek());
	}

	@Test
	public void repeatPurchasePromptContinuesOrOpensTheHistory() throws Exception
	{
		activity = Robolectric.buildActivity(PayableActivity.class).setup().get();
		activity.requestOrder("gem", "Gems", "600", "alipay", "");
		// Exactly one order is pending here, because the harness empties the list before each
		// test.
		idleUntil(() -> OrderManager.pendingOrders.size() == 1);

		// A checked pay records "gem", so the next request for it shows the repeat prompt instead
		// of going out.
		activity.onPayCheckSuccess(OrderManager.pendingOrders.get(0), "gem", "Gems", 6.0, "");
		activity.requestOrder("gem", "Gems", "600", "alipay", "");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已购买过该商品,是否继续购买?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> OrderManager.pendingOrders.size() == 2);

		activity.requestOrder("gem", "Gems", "600", "alipay", "");
		// The negative button opens the history instead of ordering.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryOrderActivity.class.getName(), intent.getComponent().getClassName());
		// Only two orders reached the server, because the third request stopped at the prompt.
		assertEquals(2, server.orders.size());
	}

	@Test
	public void exitDialogAsksAndCancelOnlyClosesIt() throws Exception
	{
		// The default lifecycle agent answers false here, yet showExitDialog still shows the
		// activity's own dialog.
		assertFalse(activity.canShowExitDialog(""));
		activity.showExitDialog("");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("确认退出游戏吗?", shadowOf(dialog).getMessage().toString());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		// Cancelling only closes the dialog. The exit is reported only when onConfirmExit is
		// called.
		assertFalse(activity.isFinishing());
		activity.onConfirmExit("bye");
		assertTrue(sent("onConfirmExit", "bye"));
	}

	@Test
	public void toastShowsTheText()
	{
		activity.toast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}
}
