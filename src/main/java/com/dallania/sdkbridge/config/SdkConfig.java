/*
 * Settings come from the singleton built on the first getInstance call, so Unity's current
 * activity must already exist by then. channelId, channelName and statisticsId are copied into
 * fields, and any other key is read through getAppParam. A missing or unreadable asset is only
 * logged, and the defaults below then apply.
 */
package com.dallania.sdkbridge.config;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read once from assets/sdk_config.properties through the current activity.
 */
public class SdkConfig
{
	private static SdkConfig instance;

	public String channelId;
	public String channelName;
	public String statisticsId;
	/** appId, packageId and loginUrl, as getAppParam gives them. */
	public Properties appParams = new Properties();

	public static SdkConfig getInstance()
	{
		if( instance == null )
		{
			instance = new SdkConfig();
		}
		return instance;
	}

	private SdkConfig()
	{
		try
		{
			InputStream stream = UnityPlayer.currentActivity.getAssets().open("sdk_config.properties");
			appParams.load(stream);
			stream.close();
		}catch( IOException e )
		{
			Log.i("SdkBridge", "no sdk_config.properties: " + e);
		}
		// Each absent key falls back on its own: channelId becomes "0" and the other two become
		// empty strings.
		channelId = appParams.getProperty("channelId", "0");
		channelName = appParams.getProperty("channelName", "");
		statisticsId = appParams.getProperty("statisticsId", "");
	}

	public String getAppName()
	{
		return UnityPlayer.currentActivity.getApplicationInfo().loadLabel(UnityPlayer.currentActivity.getPackageManager()).toString();
	}

	public String getAppParam( String key )
	{
		return appParams.getProperty(key, "");
	}
}
