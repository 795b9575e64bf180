/*
 * Confirms with the order-query endpoint that a paid order can be delivered, retrying on a timer
 * until the allowed attempts run out. StartTaskOnMainThread waits on a one-shot Timer, moves to
 * the UI thread and executes a new task. doInBackground sends a signed GET and returns the reply
 * body, or null on any failure. onPostExecute then reports success to the current activity as an
 * IPayAgent, schedules the next attempt with the remaining count, or shows a failure toast. The
 * same ProgressDialog is passed along the whole chain and is dismissed only when the chain ends.
 */
package com.dallania.sdkbridge.order.https_task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.order.OrderConfig;
import com.dallania.sdkbridge.order.OrderInfo;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.pay.IPayAgent;
import com.dallania.sdkbridge.util.SignUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheckTask extends AsyncTask<String, Void, String> {
    static String TAG = "OrderCheckTask";
    private ProgressDialog    m_dialog;
    private Context           m_context;
    /**
     * Attempts still allowed after this one. The constructor stores count minus one, so a chain
     * started with count 3 runs checks holding 2, 1 and 0, which is three requests in all.
     */
    private int m_count;
    /**
     * Passed unchanged to every later attempt; it is used only to work out the delay in
     * StartTaskOnMainThread.
     */
    private int m_time_count;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the UI thread.
     */
    private String m_orderId;

    public OrderCheckTask(Context context, ProgressDialog progressDialog, int count, int time_count)
    {
        m_context = context;
        m_dialog  = progressDialog;
        m_count   = count - 1;
        m_time_count = time_count;
    }

    /**
     * Uses the largest time_count of 5, which gives the longest gaps between retries.
     */
    public static void StartTaskOnMainThread(final ProgressDialog dialog, final String orderId, final int count)
    {
        StartTaskOnMainThread(dialog, orderId, count, 5);
    }

    public static void StartTaskOnMainThread(final ProgressDialog dialog, final String orderId, final int count, final int time_count)
    {
        // The delay grows as fewer attempts remain, kept between 1 and 4 seconds. With time_count
        // 5, count 3 gives 1000*(5-3)=2000 ms, count 1 gives 4000 ms, and count 5 gives 0, which
        // is raised to 1000 ms.
        int timeCount = Math.max(1, time_count);
        timeCount = Math.min(timeCount, 5);
        int timeMillSecond = Math.max(1000, 1000 * (timeCount - count));
        timeMillSecond = Math.min(timeMillSecond, 4000);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs one task, so cancelling it here lets its thread end once the work
                // has been handed off.
                timer.cancel();
                // The AsyncTask is created and executed on the UI thread rather than on the Timer
                // thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The unclamped time_count is passed on, and the clamping is redone each
                        // time an attempt is scheduled.
                        new OrderCheckTask(UnityPlayer.currentActivity, dialog, count, time_count).execute(orderId);
                    }
                });
            }
        }, timeMillSecond);
    }

    @Override
    protected String doInBackground(String... params) {
        m_orderId  = params[0];
        URL url = null;
        String urlStr = OrderConfig.QUERY_URL;
        String signStr = getSign(params[0]);

        // The signature covers only the order_id pair built in getSign, and sendid is appended
        // after it.
        String queryStr = "order_id=" + params[0]
                + "&sign=" + signStr + "&sendid=" + OrderManager.getOrderIndex();

        Log.i(TAG, "check order: " + params[0]);
        try{
            url = new URL(urlStr + "?" + queryStr);
            // The two branches apply the same GET settings and 6-second timeouts and differ only
            // in the connection type.
            if (OrderManager.isHttps(urlStr))
            {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                if (connection != null){
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.setUseCaches(false);
                    // Any status other than 200 falls through to the final null, which
                    // onPostExecute counts as a failed attempt.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK)
                    {
                        InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String sLine = "";
                        StringBuffer buffer = new StringBuffer();
                        // Lines are joined without separators, which leaves a JSON body intact.
                        while( null != (sLine = bufReader.readLine()))
                            buffer.append(sLine);
                        isReader.close();
                        bufReader.close();
                        connection.disconnect();
                        return buffer.toString();
                    }
                }
            }
            else
            {
                HttpURLConnection  connection = (HttpURLConnection) url.openConnection();
                if (connection != null){
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.setUseCaches(false);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK)
                    {
                        InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String sLine = "";
                        StringBuffer buffer = new StringBuffer();
                        while( null != (sLine = bufReader.readLine()))
                            buffer.append(sLine);
                        isReader.close();
                        bufReader.close();
                        connection.disconnect();
                        return buffer.toString();
                    }
                }
            }

        } catch (MalformedURLException e) {
            // The toast is posted to the UI thread because this code runs on the background
            // worker.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_context,"校验订单失败,请检查网络",Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every failure path ends here, so onPostExecute receives null.
        return null;
    }

    /**
     * Signs the string "order_id=<id>" with SignUtil.
     */
    public String getSign(String orderId)
    {
        String params = "order_id=" + orderId;
        return SignUtil.GetSign(params);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i(TAG, "onPostExecute: " + result);
        // An empty reply is treated like a network failure: it retries while attempts remain, and
        // otherwise shows the lost-order warning and closes the dialog.
        if (result == null || result.equals("")){
            if (m_count > 0) StartTaskOnMainThread(m_dialog, m_orderId, m_count, m_time_count);
            else {
                Toast.makeText(m_context,"订单支付失败。若发生丢单请勿重复支付，并联系客服", Toast.LENGTH_LONG).show();
                if (m_dialog != null) m_dialog.dismiss();
            }
        }
        else {
            // Only orderId is set here; the product fields are filled in only on the can_send
            // branch.
            OrderInfo order = new OrderInfo();
            order.orderId = m_orderId;
            try {
                int productPrice = 0;
                JSONObject obj = new JSONObject(result);
                int retcode = obj.getInt("retcode");
                if (retcode == 0)
                {
                    JSONObject innerJson = obj.getJSONObject("order");
                    int can_send = innerJson.getInt("can_send");
                    if (can_send == 1){
                        order.productName = innerJson.getString("item_name");
                        order.productId = innerJson.getString("item_id");
                        productPrice = innerJson.getInt("total_price");
                        // total_price is in hundredths, so 600 becomes 6.0.
                        float final_price = (productPrice/100.0f);
                        // this order is checked
                        ((IPayAgent)UnityPlayer.currentActivity).onPayCheckSuccess(m_orderId, order.productId, order.productName, final_price,"");
                        if (m_dialog != null) m_dialog.dismiss();
                    }
                    else
                    {
                        // The server knows the order but it is not deliverable yet, so it is
                        // polled again after the next delay.
                        if (m_count > 0) StartTaskOnMainThread(m_dialog, m_orderId, m_count, m_time_count);
                        else {
                            Toast.makeText(m_context, "订单支付失败。若发生丢单请勿重复支付，并联系客服", Toast.LENGTH_LONG).show();
                            if (m_dialog != null) m_dialog.dismiss();
                        }
                        Log.i(TAG,"此订单支付失败:" + order.orderId);
                    }
                }
                else
                {
                    // A non-zero retcode shows the server's msg on every attempt, and the dialog
                    // is dismissed once no attempts remain.
                    String msg = obj.getString("msg");
                    Toast.makeText(m_context,order.productName + " 校验订单失败:" + msg,Toast.LENGTH_LONG).show();
                    // call again
                    if (m_count > 0) {
                        Log.i("Unity", "count : " + m_count);
                        StartTaskOnMainThread(m_dialog, m_orderId, m_count, m_time_count);
                    }
                    else {if (m_dialog != null) m_dialog.dismiss();}
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
