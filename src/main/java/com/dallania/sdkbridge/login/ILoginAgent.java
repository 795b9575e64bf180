package com.dallania.sdkbridge.login;

/**
 * Login calls from Unity and the callbacks that report the account state back to it.
 */
public interface ILoginAgent
{
	void setUid(String uid, String extra);
	String getUid(String extra);
	void initLogin(String extra);
	void login(String extra);
	void onLogin(String args);
	void logout(String extra);
	void onLogout(String args);
	void switchUser(String extra);
	void onSwitchUser(String args);
	void sendToken(String token, String extra);
	ILoginAgent getLoginAgent();
}
