package com.dallania.sdkbridge.ad;

/**
 * Ad calls from Unity and the callbacks that report an ad position back to it.
 */
public interface IAdAgent
{
	void initAd(String extra);
	void loadAd(String position, String extra);
	void showAd(String position, String extra);
	boolean canShowAd(String position, String extra);
	void onAdShow(String position);
	void onAdClose(String position);
	void onAdComplete(String position);
	void onAdClick(String position);
	IAdAgent getAdAgent();
}
