/*
 * Sends Unity the request code, followed by ";name=granted" or ";name=denied" for each permission.
 */
package com.dallania.sdkbridge.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells Unity a permission request's result, e.g. "7;android.permission.CAMERA=granted".
 */
public class PermissionUtil
{
	public static void onRequestPermissionsResult( Activity activity, int requestCode, String[] permissions, int[] grantResults )
	{
		StringBuilder message = new StringBuilder().append(requestCode);
		for (int i = 0; i < permissions.length; i++)
		{
			// A permission without a matching entry in grantResults counts as denied. An empty
			// permissions array sends just the code.
			boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			message.append(';').append(permissions[i]).append('=').append(granted ? "granted" : "denied");
		}
		UnityCaller.sendMessage("onRequestPermissionsResult", message.toString());
	}
}
