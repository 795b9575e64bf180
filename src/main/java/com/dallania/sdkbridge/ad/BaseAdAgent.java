package com.dallania.sdkbridge.ad;

import com.dallania.sdkbridge.util.UnityCaller;

/**
 * Ad callbacks tell Unity the position; loading and showing are left to the channel's agent.
 */
public abstract class BaseAdAgent implements IAdAgent
{
	public void onAdShow( String position )
	{
		UnityCaller.sendMessage("onAdShow", position);
	}

	public void onAdClose( String position )
	{
		UnityCaller.sendMessage("onAdClose", position);
	}

	public void onAdComplete( String position )
	{
		UnityCaller.sendMessage("onAdComplete", position);
	}

	public void onAdClick( String position )
	{
		UnityCaller.sendMessage("onAdClick", position);
	}

	public IAdAgent getAdAgent()
	{
		return this;
	}
}
