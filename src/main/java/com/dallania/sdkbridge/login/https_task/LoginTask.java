/*
 * Verifies a login token against the configured loginUrl with an HTTP or HTTPS GET and turns the
 * JSON reply into a user id. StartTaskOnMainThread waits 200 ms on a Timer thread, then executes
 * the task on the UI thread. doInBackground builds the request and returns the response body, or
 * null on any failure. onPostExecute dismisses the progress dialog and extracts third_account
 * through ParseUid. It then passes the id to the current activity's setUid and onLogin when that
 * activity implements ILoginAgent. Failures are reported to the user as toasts.
 */
package com.dallania.sdkbridge.login.https_task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.login.ILoginAgent;
import com.dallania.sdkbridge.order.OrderManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String>
{
	/**
	 * Progress dialog created by the caller; onPostExecute dismisses it if it is not null.
	 */
	private ProgressDialog dialog = null;

	public LoginTask(ProgressDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	static String TAG = "SdkBridge";

	@Override
	protected String doInBackground(String... params)
	{
		// params[0] is the token; it goes into the query string URL-encoded.
		String token = params[0];
		String uri = SdkConfig.getInstance().getAppParam("loginUrl");
		// The time parameter carries the current epoch milliseconds, so no two request URLs are
		// the same. For example, token "a b" becomes code=a%20b&time=....
		String requestInfo = "code=" + Uri.encode(token) + "&time=" + System.currentTimeMillis();
		String urlInfo = uri + "?" + requestInfo;

		Log.i(TAG, uri);

		try
		{
			URL url = new URL(urlInfo);
			HttpURLConnection connection = null;
			// The scheme is tested on the base url alone. The two branches differ only in the
			// cast: each runs a GET with 9 s connect and read timeouts.
			if( OrderManager.isHttps( uri ) )
			{
				connection = (HttpsURLConnection)url.openConnection();

				if( connection != null )
				{
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setConnectTimeout(9000);
					connection.setReadTimeout(9000);
					connection.setUseCaches(false);
					// Any status other than 200 disconnects and returns null, which onPostExecute
					// reports as a failed login.
					if( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
					{
						InputStream inputStream = connection.getInputStream();
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuffer jsonBuffer = new StringBuffer();
						String inputLine = null;
						// readLine drops the line breaks, so the lines of the body are joined with
						// no separator.
						while((inputLine = bufferedReader.readLine()) != null)
						{
							jsonBuffer.append(inputLine);
						}
						inputStreamReader.close();
						bufferedReader.close();
						connection.disconnect();

						return jsonBuffer.toString();
					}else
					{
						connection.disconnect();
						return null;
					}
				}
			}else
			{
				connection = (HttpURLConnection)url.openConnection();
				if( connection != null )
				{
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setConnectTimeout(9000);
					connection.setReadTimeout(9000);
					connection.setUseCaches(false);
					if( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
					{
						InputStream inputStream = connection.getInputStream();
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuffer jsonBuffer = new StringBuffer();
						String inputLine = null;
						while((inputLine = bufferedReader.readLine()) != null)
						{
							jsonBuffer.append(inputLine);
						}
						inputStreamReader.close();
						bufferedReader.close();
						connection.disconnect();

						return jsonBuffer.toString();
					}else
					{
						connection.disconnect();
						return null;
					}
				}
			}

		}catch(MalformedURLException e)
		{
			Log.i(TAG, "MalformedURLException: " + e.toString());
			// doInBackground runs off the UI thread, so the toast is posted through runOnUiThread.
			// An IOException only prints its trace and falls through to return null.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(UnityPlayer.currentActivity, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}catch( IOException e )
		{
			e.printStackTrace();
		}

		// Reached after either exception. onPostExecute then shows the network failure toast.
		return null;
	}

	/**
	 * Returns third_account when retcode is 0. Otherwise it shows a toast with the code, logs msg
	 * and returns null. A non-JSON body or a missing key throws JSONException, which is printed
	 * and also yields null. Because it is called from onPostExecute, its toast runs on the UI
	 * thread.
	 */
	String ParseUid(String jsonResult)
	{
		Log.i(TAG, "Json String: " + jsonResult);

		String retString = null;

		JSONObject jsonObject = null;

		try
		{
			jsonObject = new JSONObject(jsonResult);
			int errorCode = jsonObject.getInt("retcode");
			if(errorCode == 0)
			{
				retString = jsonObject.getString("third_account");
				Log.i(TAG, "Order ID: " + retString);
			}else
			{
				Toast.makeText(UnityPlayer.currentActivity, "登录错误:" + jsonObject.getInt("retcode"), Toast.LENGTH_SHORT).show();
				Log.i(TAG, "error, msg:" + jsonObject.getString("msg"));
			}
		}catch( JSONException e )
		{
			e.printStackTrace();
		}

		return retString;
	}

	/**
	 * Runs on the UI thread. The dialog is dismissed first so it closes on every outcome. A null
	 * or empty body and a null or empty uid both get the same failure toast. setUid receives the
	 * whole JSON body as its extra argument. If the activity is not an ILoginAgent, a valid uid is
	 * not passed on.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		Log.i(TAG, "onPostExecute, dialog:" + dialog);
		if(dialog != null)
		{
			dialog.dismiss();
		}
		if(result == null || "".equals(result))
		{
			Log.i(TAG, "request json is null");
			Toast.makeText(UnityPlayer.currentActivity, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
		}else
		{
			String uid = ParseUid(result);
			if(uid != null && !uid.equals(""))
			{
				Activity activity = UnityPlayer.currentActivity;
				if( activity instanceof ILoginAgent )
				{
					((ILoginAgent)activity).setUid(uid, result);
					((ILoginAgent)activity).onLogin(uid);
				}
			}else
			{
				Log.i(TAG, "request uid is null");
				Toast.makeText(UnityPlayer.currentActivity, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * AsyncTask.execute has to be called on the UI thread, so the Timer thread hops there through
	 * runOnUiThread after 200 ms. Cancelling the one-shot timer inside its own task ends the
	 * timer's thread. The activity is read when the timer fires, not when it is scheduled.
	 */
	public static void StartTaskOnMainThread(final ProgressDialog dialog, final String token)
	{
		final Timer timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				Activity activity = UnityPlayer.currentActivity;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						new LoginTask(dialog).execute(token);
					}
				});
			}
		}, 200);
	}
}
