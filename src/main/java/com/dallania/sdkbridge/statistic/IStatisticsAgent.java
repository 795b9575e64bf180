/*
 * Covers setup with the statistics id, paid orders, virtual goods bought and used, and free-form
 * events.
 */
package com.dallania.sdkbridge.statistic;

/**
 * Statistics calls; CNY is the amount paid in yuan.
 */
public interface IStatisticsAgent
{
	void initStatistics(String statisticsId, String extra);
	/**
	 * BasePayAgent passes the channel id from SdkConfig as payChannel.
	 */
	void logPay(String orderId, String itemId, String itemName, double CNY, String payChannel, String extra);
	void logBuyVirtualProduct(String itemId, String itemName, String extra);
	void logConsumnVirtualProduct(String itemId, String itemName, String extra);
	void logEvent(String category, String action, String label, long value);
	IStatisticsAgent getStatisticsAgent();
}
