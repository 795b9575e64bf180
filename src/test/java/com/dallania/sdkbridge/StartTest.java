package com.dallania.sdkbridge;

import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.lifecycle.BaseLifeCycleAgent;
import com.dallania.sdkbridge.login.BaseLoginAgent;
import com.dallania.sdkbridge.order.BaseOrderAgent;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.statistic.BaseStatisticsAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends BridgeHarness
{
	@Test
	public void createdActivityIsUnitysAndInitialisesItsDefaultAgents()
	{
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(activity.getPayAgent() instanceof BasePayAgent);
		assertTrue(activity.getOrderAgent() instanceof BaseOrderAgent);
		assertTrue(activity.getStatisticsAgent() instanceof BaseStatisticsAgent);
		assertTrue(activity.getAdAgent() instanceof BaseAdAgent);
		assertTrue(activity.getLoginAgent() instanceof BaseLoginAgent);
		assertTrue(activity.getLifeCycleAgent() instanceof BaseLifeCycleAgent);

		activity.initSdk();
	}
}
