/*
 * Groups the order server endpoints and the parameter names sent to the game server as public
 * static fields. None is final, so each can be reassigned at runtime.
 */
package com.dallania.sdkbridge.order;

public class OrderConfig
{
	//重要的几组URL
    public static String REQUEST_URL = "https://127.0.0.1/request_order"; 	 // 请求订单号
    public static String QUERY_URL = "https://127.0.0.1/query_order";        // 查询订单支付的结果
    public static String CONFIRM_URL = "https://127.0.0.1/confirm_order";    // 通知服务器，客户端确认了该订单号已经到帐
    
    //几种请求方式的参数, 通常在渠道商SDK中需要发送到游戏服务器去的参数
    public static String DATA_URL = "channel_data";		 // 传回游戏服务器的数据包
    public static String SECRET_KEY = "order_sign_key";   //用来产生签名和校验签名的公共秘钥
}
