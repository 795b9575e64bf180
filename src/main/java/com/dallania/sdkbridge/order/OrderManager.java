package com.dallania.sdkbridge.order;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Orders that got an id but are not yet confirmed, kept one id a line in the app's files folder.
 */
public class OrderManager
{
	static String TAG = "ORDER";
	static String PENDING_FILE = "pending_orders.txt";

	public static ArrayList<String> pendingOrders = new ArrayList<String>();
	/** The order handed to the pay agent; cleared once its check is scheduled. */
	public static OrderInfo payingOrder = null;
	private static int orderIndex = 0;

	static File getPendingFile()
	{
		return new File(UnityPlayer.currentActivity.getFilesDir(), PENDING_FILE);
	}

	public static void LoadPendingOrdersFromFile()
	{
		ArrayList<String> orders = new ArrayList<String>();
		File file = getPendingFile();
		if( file.exists() )
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while( (line = reader.readLine()) != null )
				{
					if( !line.trim().equals("") )
						orders.add(line.trim());
				}
				reader.close();
			}catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		pendingOrders = orders;
		Log.i(TAG, "pending orders: " + pendingOrders);
	}

	public static void SavePendingOrdersToFile()
	{
		writeFile(pendingOrders);
	}

	/**
	 * Empties the file only; the list in memory stays as it was loaded.
	 */
	public static void ClearPendingOrdersToFile()
	{
		writeFile(new ArrayList<String>());
	}

	public static void RemoveOrderFromPending( String orderId )
	{
		pendingOrders.remove(orderId);
		SavePendingOrdersToFile();
	}

	static void writeFile( ArrayList<String> orders )
	{
		try
		{
			FileWriter writer = new FileWriter(getPendingFile());
			for (String orderId : orders)
			{
				writer.write(orderId + "\n");
			}
			writer.close();
		}catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	public static boolean isHttps( String url )
	{
		return url != null && url.toLowerCase().startsWith("https");
	}

	public static int getOrderIndex()
	{
		return ++orderIndex;
	}
}
