package com.dallania.sdkbridge.statistic;

/**
 * Every statistics call is left to the channel's agent.
 */
public abstract class BaseStatisticsAgent implements IStatisticsAgent
{
	public IStatisticsAgent getStatisticsAgent()
	{
		return this;
	}
}
