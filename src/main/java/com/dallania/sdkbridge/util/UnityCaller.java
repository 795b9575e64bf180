package com.dallania.sdkbridge.util;

import com.unity3d.player.UnityPlayer;

/**
 * Every message to Unity goes to the one game object that listens for the bridge.
 */
public class UnityCaller
{
	private static final String GAME_OBJECT = "SdkBridge";

	public static void sendMessage( String method, String message )
	{
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}
}
