/*
 * The history is stored as one JSON array string under the key "orders", with the id, product
 * name, paid flag, canceled flag and time tick of each order. Every change reads the whole list,
 * edits it in memory, writes all of it back, and then refreshes the adapter if one is set. Orders
 * the player chose to restore are kept apart in a string set under "checked". All storage goes
 * through Unity's current activity, so that activity must exist before any call.
 */
package com.dallania.sdkbridge.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Every order that got an id, oldest first, kept in the app's private preferences across restarts.
 */
public class HistoryOrderManager
{
	/**
	 * The history screen shows this text in its service description view, and a test compares the
	 * screen's text with it.
	 */
	public static String SERVICE_INFO = "如订单已支付但未到账,请点击恢复订单;仍有疑问请联系客服";

	private static HistoryOrderManager instance;

	/** The history screen's adapter while it is shown; told to refresh when an entry changes. */
	public BaseAdapter currentAdapter;

	public static HistoryOrderManager getInstance()
	{
		if( instance == null )
		{
			instance = new HistoryOrderManager();
		}
		return instance;
	}

	SharedPreferences getPreferences()
	{
		return UnityPlayer.currentActivity.getSharedPreferences("history_orders", Context.MODE_PRIVATE);
	}

	public ArrayList<HistoryOrderInfo> getOrders()
	{
		ArrayList<HistoryOrderInfo> orders = new ArrayList<HistoryOrderInfo>();
		try
		{
			// A missing key reads as "[]", so a fresh install gives an empty list. Entries come
			// back in stored order, because saveOrder appends new ones at the end.
			JSONArray array = new JSONArray(getPreferences().getString("orders", "[]"));
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				HistoryOrderInfo info = new HistoryOrderInfo();
				info.orderId = obj.getString("orderId");
				info.productName = obj.getString("productName");
				info.isPayed = obj.getBoolean("isPayed");
				info.isCanceled = obj.getBoolean("isCanceled");
				info.timeTick = obj.getLong("timeTick");
				orders.add(info);
			}
		}catch( JSONException e )
		{
			// A malformed entry or a missing field ends the loop at that entry, and the entries
			// parsed before it are still returned.
			e.printStackTrace();
		}
		return orders;
	}

	void saveOrders( ArrayList<HistoryOrderInfo> orders )
	{
		JSONArray array = new JSONArray();
		try
		{
			for (HistoryOrderInfo info : orders)
			{
				array.put(new JSONObject()
						.put("orderId", info.orderId)
						.put("productName", info.productName)
						.put("isPayed", info.isPayed)
						.put("isCanceled", info.isCanceled)
						.put("timeTick", info.timeTick));
			}
		}catch( JSONException e )
		{
			e.printStackTrace();
		}
		// apply writes to disk later, but the preferences in memory already hold the new string,
		// so the next getOrders sees it.
		getPreferences().edit().putString("orders", array.toString()).apply();
		// Notifying lets an open history list redraw. A single cancel gives exactly one change.
		if( currentAdapter != null )
		{
			currentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search on the exact id that returns the first match, or null when nothing matches.
	 */
	HistoryOrderInfo findOrder( ArrayList<HistoryOrderInfo> orders, String orderId )
	{
		for (HistoryOrderInfo info : orders)
		{
			if( info.orderId.equals(orderId) )
				return info;
		}
		return null;
	}

	/**
	 * Adds the order, or updates the name and paid state of one already kept.
	 */
	public void saveOrder( String orderId, String productName, boolean isPayed )
	{
		// Looking the id up first makes a repeat call update in place. Saving an unpaid order and
		// then the same id as paid leaves one entry with isPayed true. An existing entry keeps its
		// isCanceled and timeTick values.
		ArrayList<HistoryOrderInfo> orders = getOrders();
		HistoryOrderInfo info = findOrder(orders, orderId);
		if( info == null )
		{
			info = new HistoryOrderInfo();
			info.orderId = orderId;
			orders.add(info);
		}
		info.productName = productName;
		info.isPayed = isPayed;
		saveOrders(orders);
	}

	/**
	 * An unknown id changes nothing, so there is no write and no adapter refresh.
	 */
	public void cancelOrder( String orderId )
	{
		ArrayList<HistoryOrderInfo> orders = getOrders();
		HistoryOrderInfo info = findOrder(orders, orderId);
		if( info != null )
		{
			info.isCanceled = true;
			saveOrders(orders);
		}
	}

	/**
	 * Each of these queries re-reads the whole list from preferences, and an unknown id answers
	 * false.
	 */
	public boolean isOrderWithinWeek( String orderId )
	{
		HistoryOrderInfo info = findOrder(getOrders(), orderId);
		return info != null && info.withinWeek();
	}

	public boolean isOrderPayed( String orderId )
	{
		HistoryOrderInfo info = findOrder(getOrders(), orderId);
		return info != null && info.isPayed;
	}

	public boolean isOrderCanceled( String orderId )
	{
		HistoryOrderInfo info = findOrder(getOrders(), orderId);
		return info != null && info.isCanceled;
	}

	public boolean isOrderChecked( String orderId )
	{
		return getPreferences().getStringSet("checked", new HashSet<String>()).contains(orderId);
	}

	/**
	 * Marks the order checked and asks the server for it through the current activity.
	 */
	public void checkHistoryOrder( Context context, String orderId )
	{
		// The current activity must implement IOrderAgent and context must be an Activity, or the
		// casts throw ClassCastException. The stored set is copied before adding, because a set
		// returned by getStringSet must not be changed in place. A repeated id leaves one copy,
		// and the mark is saved before the restore request is made.
		Set<String> checked = new HashSet<String>(getPreferences().getStringSet("checked", new HashSet<String>()));
		checked.add(orderId);
		getPreferences().edit().putStringSet("checked", checked).apply();

		((IOrderAgent) UnityPlayer.currentActivity).restoreOrder((Activity) context, orderId, "");
	}

	/**
	 * Starts the history screen from Unity's current activity with an explicit intent that carries
	 * no extras.
	 */
	public void showHistoryOrders()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.startActivity(new Intent(activity, HistoryOrderActivity.class));
	}
}
