/*
 * Declares lifecycle, exit-dialog and toast callbacks, mostly taking one string argument, plus an
 * accessor returning an agent.
 */
package com.dallania.sdkbridge.lifecycle;

public interface ILifeCycleAgent
{
	void onCreate(String extra);
	void onConfirmExit(String extra);
	void showExitDialog(String extra);
	boolean canShowExitDialog(String extra);
	void onConfigurationChanged(String extra);
	void toast(String message);
	ILifeCycleAgent getLifeCycleAgent();
}
