package com.dallania.sdkbridge.lifecycle;

/**
 * String-parameter callbacks for lifecycle events; toast takes the text to show.
 */
public interface ILifeCycleAgent
{
	void onCreate(String param);
	void onConfirmExit(String param);
	void showExitDialog(String param);
	boolean canShowExitDialog(String param);
	void onConfigurationChanged(String param);
	void toast(String message);
	/**
	 * The base agents in this SDK return this from their accessor.
	 */
	ILifeCycleAgent getLifeCycleAgent();
}
