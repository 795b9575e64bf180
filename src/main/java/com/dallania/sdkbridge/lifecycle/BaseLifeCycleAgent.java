package com.dallania.sdkbridge.lifecycle;

import android.widget.Toast;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.util.UnityCaller;
import com.unity3d.player.UnityPlayer;

/**
 * Default lifecycle: the exit dialog is BasePlayerActivity's, and a confirmed exit is told to Unity.
 */
public abstract class BaseLifeCycleAgent implements ILifeCycleAgent
{
	public void onCreate( String extra )
	{
		// 默认不做处理
	}

	public void onConfigurationChanged( String extra )
	{
		// 默认不做处理
	}

	public void onConfirmExit( String extra )
	{
		UnityCaller.sendMessage("onConfirmExit", extra);
	}

	public void showExitDialog( String extra )
	{
		((BasePlayerActivity) UnityPlayer.currentActivity).showExitConfirmDialog();
	}

	public void toast( String message )
	{
		Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
	}

	public ILifeCycleAgent getLifeCycleAgent()
	{
		return this;
	}
}
