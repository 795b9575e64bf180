package com.dallania.sdkbridge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dallania.sdkbridge.order.HistoryOrderManager;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UnityMessagesTest extends BridgeHarness
{
	String line( String method, String message )
	{
		return "UnitySendMessage(SdkBridge, " + method + ", " + message + ")";
	}

	@Test
	public void accountStateReachesUnity()
	{
		activity.setUid("10001", "");
		assertEquals("10001", activity.getUid(""));
		activity.onLogin("10001");
		activity.onSwitchUser("10002");
		activity.onLogout("bye");
		assertEquals(
				Arrays.asList(line("set_uid", "10001"), line("onLogin", "10001"),
						line("onSwitchUser", "10002"), line("onLogout", "bye"), line("set_uid", "")),
				unity);
		assertEquals("", activity.getUid(""));
	}

	@Test
	public void adCallbacksTellThePosition()
	{
		activity.onAdShow("banner");
		activity.onAdClose("reward");
		activity.onAdComplete("reward");
		activity.onAdClick("splash");
		assertEquals(Arrays.asList(line("onAdShow", "banner"), line("onAdClose", "reward"),
				line("onAdComplete", "reward"), line("onAdClick", "splash")), unity);
	}

	@Test
	public void payCallbacksReachUnityAndCancelMarksTheHistory() throws Exception
	{
		String orderId = requestOrder("gem");
		unity.clear();
		activity.onPayFail(orderId, "");
		activity.onPayUnknown(orderId, "");
		activity.onPayInfoSuccess("gem:6.00");
		activity.onPayCancel(orderId, "");
		assertEquals(Arrays.asList(line("onPayFail", orderId), line("onPayUnknown", orderId),
				line("onPayInfoSuccess", "gem:6.00"), line("onPayCancel", orderId)), unity);
		assertTrue(HistoryOrderManager.getInstance().isOrderCanceled(orderId));
	}

	@Test
	public void androidIdIsTheSystems()
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", activity.getAndroidID());
	}

	@Test
	public void permissionResultsTellGrantedAndDenied()
	{
		activity.onRequestPermissionsResult(7,
				new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(sent("onRequestPermissionsResult",
				"7;android.permission.CAMERA=granted;android.permission.RECORD_AUDIO=denied"));
	}
}
