/*
 * Keeps the current user id and forwards login events to Unity as UnityCaller messages. sendToken
 * shows a progress dialog on the current Unity activity and passes it with the token to LoginTask.
 * If verification succeeds and that activity is an ILoginAgent, LoginTask calls setUid and onLogin
 * on it. onLogout clears the id through setUid.
 */
package com.dallania.sdkbridge.login;

import android.app.ProgressDialog;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.login.https_task.LoginTask;
import com.dallania.sdkbridge.util.UnityCaller;
import com.unity3d.player.UnityPlayer;

public abstract class BaseLoginAgent implements ILoginAgent
{
	public String uid = "";

	public void setUid( String uid, String extra )
	{
		this.uid = uid;
		UnityCaller.sendMessage("set_uid", uid);
	}

	public String getUid( String extra )
	{
		return uid;
	}

	public void sendToken(String token, String extra)
	{
		String message = "正在验证登录";
		String appName = SdkConfig.getInstance().getAppName();
		LoginTask.StartTaskOnMainThread( ProgressDialog.show(UnityPlayer.currentActivity, appName, message), token );
	}
	
	public void onLogin( String message )
	{
		UnityCaller.sendMessage("onLogin", message);
	}
	
	public void onLogout( String message )
	{
		UnityCaller.sendMessage("onLogout", message);
		// Going through setUid rather than the field also sends an empty set_uid message to Unity.
		setUid("", "");
	}
	
	public void onSwitchUser( String message )
	{
		UnityCaller.sendMessage("onSwitchUser", message);
	}

	public ILoginAgent getLoginAgent()
	{
		return this;
	}
}
