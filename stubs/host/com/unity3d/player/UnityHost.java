package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.dallania.sdkbridge.BasePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Unity engine's part (the engine is not rebuilt here). Under Robolectric,
 * the Android host, it creates BasePlayerActivity, gives the device a new random Android id, points
 * the bridge at the server stand-in, and reads Unity's calls one a line from the file named by
 * -Dcalls (examples/calls.txt when none is named), e.g. {@code setUid 10001 ""} or
 * {@code toast "hello"}: a public method of the activity and its text arguments; an Activity
 * parameter gets the activity itself. After each call it runs the main looper until no progress
 * dialog is showing and nothing more has arrived for five seconds (one minute at most), and prints
 * what reaches Unity, each toast and each dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	static final long QUIET_MILLIS = 5000;
	static final long CALL_MILLIS = 60000;
	static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, long.class, double.class,
			String[].class, int[].class, Activity.class);
	static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private volatile long lastArrival;
	private int toastsSeen;
	private int dialogsSeen;

	@Test
	public void run() throws Exception
	{
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new FilterOutputStream(out)
		{
			@Override
			public void write( byte[] b, int off, int len ) throws IOException
			{
				lastArrival = System.currentTimeMillis();
				out.write(b, off, len);
			}
		}, true));

		GameServer server = new GameServer().start();
		BasePlayerActivity activity = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();
		server.pointConfigHere();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
				String.format("%016x", new SecureRandom().nextLong()));

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8));
		String line;
		while( (line = reader.readLine()) != null )
		{
			if( line.trim().isEmpty() || line.trim().startsWith("#") )
				continue;
			System.out.println("> " + line.trim());
			call(activity, line);
			waitQuiet();
		}
		server.stop();
		System.out.flush();
	}

	void call( Activity activity, String line )
	{
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(line);
		while( matcher.find() )
			tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		String name = tokens.remove(0);
		for (Method method : activity.getClass().getMethods())
		{
			Class<?>[] types = method.getParameterTypes();
			int texts = 0;
			boolean callable = true;
			for (Class<?> type : types)
			{
				callable &= TYPES.contains(type);
				if( type != Activity.class )
					texts++;
			}
			if( !method.getName().equals(name) || !callable || texts != tokens.size() )
				continue;
			Object[] args = new Object[types.length];
			int next = 0;
			for (int i = 0; i < types.length; i++)
				args[i] = types[i] == Activity.class ? activity : convert(types[i], tokens.get(next++));
			try
			{
				Object result = method.invoke(activity, args);
				if( method.getReturnType() != void.class )
					System.out.println(name + " -> " + result);
			}catch( InvocationTargetException e )
			{
				System.out.println(name + " failed: " + e.getCause());
			}catch( IllegalAccessException e )
			{
				System.out.println(name + " failed: " + e);
			}
			return;
		}
		System.out.println("no method " + name + " with " + tokens.size() + " arguments");
	}

	static Object convert( Class<?> type, String text )
	{
		if( type == String.class )
			return text;
		if( type == int.class )
			return Integer.parseInt(text);
		if( type == long.class )
			return Long.parseLong(text);
		if( type == double.class )
			return Double.parseDouble(text);
		if( type == String[].class )
			return text.split(",");
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Integer.parseInt(parts[i]);
		return values;
	}

	void waitQuiet() throws InterruptedException
	{
		lastArrival = System.currentTimeMillis();
		long deadline = lastArrival + CALL_MILLIS;
		while( (System.currentTimeMillis() - lastArrival < QUIET_MILLIS || progressShowing())
				&& System.currentTimeMillis() < deadline )
		{
			shadowOf(Looper.getMainLooper()).idle();
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++)
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (; dialogsSeen < dialogs.size(); dialogsSeen++)
				printDialog(dialogs.get(dialogsSeen));
			Thread.sleep(10);
		}
	}

	static boolean progressShowing()
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if( dialog instanceof ProgressDialog && dialog.isShowing() )
				return true;
		return false;
	}

	static void printDialog( Dialog dialog )
	{
		if( !(dialog instanceof AlertDialog) )
		{
			System.out.println("dialog");
			return;
		}
		AlertDialog alert = (AlertDialog) dialog;
		StringBuilder text = new StringBuilder("dialog: ")
				.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage());
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
		{
			Button button = alert.getButton(which);
			if( button != null && button.getVisibility() == Button.VISIBLE )
				text.append(" [").append(button.getText()).append("]");
		}
		System.out.println(text);
	}
}
