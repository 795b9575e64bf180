/*
 * Holds one history entry with paid and canceled flags and a creation time stamp. It derives the
 * display date, the status text and the one-week age check from these.
 */
package com.dallania.sdkbridge.order;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryOrderInfo
{
	public String orderId;
	public String productName;
	public boolean isPayed;
	public boolean isCanceled;
	public long timeTick;

	public HistoryOrderInfo()
	{
		timeTick = new Date().getTime();
	}

	public boolean withinWeek()
	{
		long currentDateTime = new Date().getTime();
		double passMillis = currentDateTime - timeTick;
		// For example, 8 days gives about 1.14 weeks and fails the check, while exactly 7 days
		// passes.
		double passWeeks = passMillis / 1000 / 3600 / 24 / 7;
		Log.i("Order", "pass week:" + passWeeks );

		return passWeeks <= 1;
	}

	public String getDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(timeTick);
	}

	public String getStatus()
	{
		// Canceled takes precedence over paid.
		if (isCanceled)
		{
			return "支付取消";
		}else if( isPayed )
		{
			return "支付成功";
		}else
		{
			return "支付失败";
		}
	}
}
