package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here): it holds the
 * current activity and prints each message sent to the game on a line of its own.
 */
public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
