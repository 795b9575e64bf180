/*
 * Checks that the activity forwards each agent method to the agent it installed, and on which
 * thread. One dynamic proxy implements all six agent interfaces and records every method name,
 * adding "@worker" to calls that ran off the main looper. Calls returning a value are expected to
 * run at once on the caller's thread. Void calls from another thread are expected to be posted to
 * the main looper in order.
 */
package com.dallania.sdkbridge;

import android.os.Looper;

import com.dallania.sdkbridge.ad.IAdAgent;
import com.dallania.sdkbridge.lifecycle.ILifeCycleAgent;
import com.dallania.sdkbridge.login.ILoginAgent;
import com.dallania.sdkbridge.order.IOrderAgent;
import com.dallania.sdkbridge.pay.IPayAgent;
import com.dallania.sdkbridge.statistic.IStatisticsAgent;

import org.junit.Test;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallbacksTest extends BridgeHarness
{
	/**
	 * The proxy implements these interfaces, and the first test walks through all of their
	 * methods.
	 */
	static final Class<?>[] AGENTS = { IAdAgent.class, IOrderAgent.class, IPayAgent.class,
			ILoginAgent.class, IStatisticsAgent.class, ILifeCycleAgent.class };
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** A game's channel activity whose one agent records each call with the thread it ran on. */
	public static class RecordingActivity extends BasePlayerActivity
	{
		@Override
		public void initAgent()
		{
			// Returns true for boolean methods and "agent-uid" for String ones. Every other
			// method, the get...Agent getters included, gets the proxy itself.
			Object agent = Proxy.newProxyInstance(getClassLoader(), AGENTS, (proxy, method, args) -> {
				calls.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
				if( method.getReturnType() == boolean.class )
					return true;
				return method.getReturnType() == String.class ? "agent-uid" : proxy;
			});
			adAgent = (IAdAgent) agent;
			orderAgent = (IOrderAgent) agent;
			payAgent = (IPayAgent) agent;
			loginAgent = (ILoginAgent) agent;
			statisticsAgent = (IStatisticsAgent) agent;
			lifeCycleAgent = (ILifeCycleAgent) agent;
		}
	}

	@Override
	protected Class<? extends BasePlayerActivity> activityClass()
	{
		return RecordingActivity.class;
	}

	@Test
	public void everyUnityCallReachesTheInstalledAgent() throws Exception
	{
		for (Class<?> agent : AGENTS)
		{
			for (Method method : agent.getMethods())
			{
				// Zero-argument getters are skipped. getUid takes an argument, so it is still
				// checked.
				if( method.getName().startsWith("get") && method.getParameterCount() == 0 )
					continue;
				Object[] args = new Object[method.getParameterCount()];
				for (int i = 0; i < args.length; i++)
				{
					Class<?> type = method.getParameterTypes()[i];
					// invoke must unbox primitive parameters, so they get 0, 0L, 0.0 or false.
					// Object parameters get null.
					args[i] = type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
							: type == double.class ? (Object) 0.0 : type == boolean.class ? (Object) false : null;
				}
				calls.clear();
				// The interface's Method is invoked on the activity, so the activity must
				// implement every interface. Idling afterwards runs any posted call before the
				// list is compared.
				method.invoke(activity, args);
				shadowOf(Looper.getMainLooper()).idle();
				// A single entry with the same name and no worker mark shows the call was
				// forwarded once, on the main thread.
				assertEquals(Arrays.asList(method.getName()), calls);
			}
		}
	}

	@Test
	public void postedCallsRunOnTheUiThreadInOrderAndValuesAnswerAtOnce() throws Exception
	{
		calls.clear();
		Thread worker = new Thread(() -> {
			activity.showAd("banner", "");
			activity.logEvent("a", "b", "c", 1);
			assertTrue(activity.canShowAd("banner", ""));
			assertTrue(activity.isPayable());
			assertTrue(activity.canShowExitDialog(""));
			assertEquals("agent-uid", activity.getUid(""));
		});
		worker.start();
		worker.join();
		// Before any idling, only the four value-returning calls are recorded, each marked as run
		// on the worker.
		assertEquals(Arrays.asList("canShowAd@worker", "isPayable@worker", "canShowExitDialog@worker", "getUid@worker"), calls);

		calls.clear();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling then runs the two posted calls in the order they were made.
		assertEquals(Arrays.asList("showAd", "logEvent"), calls);
	}
}
