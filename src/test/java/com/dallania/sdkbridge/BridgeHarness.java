/*
 * Before each test it captures printed lines, resets the static order state, starts the server and
 * builds the activity. After each test it restores standard output and stops the server. sent
 * checks what reached Unity, idleUntil waits out background work, and requestOrder creates orders.
 */
package com.dallania.sdkbridge;

import android.os.Looper;

import com.dallania.sdkbridge.order.HistoryOrderManager;
import com.dallania.sdkbridge.order.OrderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creates the activity under Robolectric against the server stand-in, as the start does, and
 * collects what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeHarness
{
	protected GameServer server;
	protected BasePlayerActivity activity;
	protected final List<String> unity = Collections.synchronizedList(new ArrayList<String>());
	private PrintStream original;

	/**
	 * Subclasses override this to get the same setup with their own agents.
	 */
	protected Class<? extends BasePlayerActivity> activityClass()
	{
		return BasePlayerActivity.class;
	}

	@Before
	public void startBridge() throws Exception
	{
		original = System.out;
		// Each println(String) line is kept for sent and is still echoed to the real output. Other
		// print calls are not captured.
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true)
		{
			@Override
			public void println( String line )
			{
				unity.add(line);
				original.println(line);
			}
		});
		// These statics outlive a single test, so without this reset, orders from one test would
		// carry into the next.
		OrderManager.pendingOrders = new ArrayList<String>();
		OrderManager.payingOrder = null;
		HistoryOrderManager.getInstance().currentAdapter = null;
		server = new GameServer().start();
		activity = Robolectric.buildActivity(activityClass()).setup().get();
		server.pointConfigHere();
	}

	@After
	public void stopBridge()
	{
		System.setOut(original);
		server.stop();
	}

	protected boolean sent( String method, String message )
	{
		// Matches a whole captured line exactly. For example, sent("onConfirmExit", "bye") needs
		// the line "UnitySendMessage(SdkBridge, onConfirmExit, bye)".
		return unity.contains("UnitySendMessage(SdkBridge, " + method + ", " + message + ")");
	}

	protected void idleUntil( BooleanSupplier done ) throws InterruptedException
	{
		// Polls for up to 30 seconds. Each round runs posted main-looper work and then sleeps 10
		// ms so background tasks can progress.
		long end = System.currentTimeMillis() + 30000;
		while( !done.getAsBoolean() )
		{
			if( System.currentTimeMillis() > end )
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Requests an order through the activity and waits for its id. */
	protected String requestOrder( String productId ) throws InterruptedException
	{
		// Waits for the pending list to grow, then takes its last id. With "gem" the request is
		// for "gem_name" at price "600".
		final int before = OrderManager.pendingOrders.size();
		activity.doRequestOrder(productId, productId + "_name", "600", "alipay", "");
		idleUntil(() -> OrderManager.pendingOrders.size() > before);
		return OrderManager.pendingOrders.get(OrderManager.pendingOrders.size() - 1);
	}
}
