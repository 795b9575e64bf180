/*
 * Field names match the request's parameter names. getMap uses a LinkedHashMap, so the parameters
 * always come out in the same order, from callback_domain to pay_channel.
 */
package com.dallania.sdkbridge.order;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What request_order is sent; onRequestOrderInfo may change the fields before it goes out.
 */
public class OrderRequestInfo
{
	public String callback_domain;
	public int channel_id;
	public String app_id;
	public String item_id;
	public String item_name;
	public String total_price;
	public String package_id;
	public String pay_channel;

	public OrderRequestInfo(String callbackDomain, int channelId, String appId, String productId,
							String productName, String price, String packageId, String payChannel)
	{
		callback_domain = callbackDomain;
		channel_id = channelId;
		app_id = appId;
		item_id = productId;
		item_name = productName;
		total_price = price;
		package_id = packageId;
		pay_channel = payChannel;
	}

	/**
	 * channel_id is the only field turned into text, so a channel id of 3 becomes "3". Null fields
	 * stay in the map as null values.
	 */
	public Map<String, String> getMap()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("callback_domain", callback_domain);
		map.put("channel_id", "" + channel_id);
		map.put("app_id", app_id);
		map.put("item_id", item_id);
		map.put("item_name", item_name);
		map.put("total_price", total_price);
		map.put("package_id", package_id);
		map.put("pay_channel", pay_channel);
		return map;
	}
}
