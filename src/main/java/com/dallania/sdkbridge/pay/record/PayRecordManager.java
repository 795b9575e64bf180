/*
 * Each recorded product id is kept in a string set under "products" in the private "pay_record"
 * preferences, and this class never removes one. showDialog hands the player's choice to an
 * AlertHandler.
 */
package com.dallania.sdkbridge.pay.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Products whose pay was checked, so that buying one again is asked first.
 */
public class PayRecordManager
{
	public interface AlertHandler
	{
		void onContinuePurchase();
		void onCancelPurchase();
	}

	static SharedPreferences getPreferences()
	{
		return UnityPlayer.currentActivity.getSharedPreferences("pay_record", Context.MODE_PRIVATE);
	}

	public static void recordPurchase( String productId )
	{
		// The set is copied first, because the one from getStringSet must not be changed in place.
		// Recording a product twice leaves the set as it was.
		Set<String> products = new HashSet<String>(getPreferences().getStringSet("products", new HashSet<String>()));
		products.add(productId);
		getPreferences().edit().putStringSet("products", products).apply();
	}

	public static boolean isRepeatBount( String productId )
	{
		// True only for ids passed to recordPurchase, so a fresh install answers false for every
		// product.
		return getPreferences().getStringSet("products", new HashSet<String>()).contains(productId);
	}

	public static void showDialog( final AlertHandler handler )
	{
		// Built on Unity's current activity. The positive button continues the purchase and the
		// negative one cancels it.
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle("提示")
				.setMessage("您已购买过该商品,是否继续购买?")
				.setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.onContinuePurchase();
					}
				}).setNegativeButton("查看订单", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.onCancelPurchase();
					}
				}).show();
	}
}
