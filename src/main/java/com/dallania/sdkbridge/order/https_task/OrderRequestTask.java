/*
 * Asks the order-request endpoint for a new order id and then hands the order to the activity's
 * payment flow. StartTaskOnMainThread waits 200 ms on a Timer and executes the task on the UI
 * thread. doInBackground turns the OrderRequestInfo map into a GET query and returns the body, or
 * null. onPostExecute extracts order_id with ParseOrderId, records it in HistoryOrderManager and
 * OrderManager's pending list and file, and then calls IPayAgent.pay. Any failure only closes the
 * dialog and shows a toast.
 */
package com.dallania.sdkbridge.order.https_task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.order.HistoryOrderManager;
import com.dallania.sdkbridge.order.OrderConfig;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.order.OrderRequestInfo;
import com.dallania.sdkbridge.pay.IPayAgent;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequestTask extends AsyncTask<OrderRequestInfo, Void, String> {
    static String TAG = "ORDER";
    private ProgressDialog  dialog;
    /**
     * Set in doInBackground and read in onPostExecute for the item name, id, price and channel.
     */
    OrderRequestInfo requestInfo;
    public OrderRequestTask(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static void StartTaskOnMainThread(final ProgressDialog dialog, final OrderRequestInfo info)
    {
        // The one-shot Timer cancels itself when it fires, and the task is then created and
        // executed on the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new OrderRequestTask(dialog).execute(info);
                    }
                });
            }
        }, 200);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(OrderRequestInfo... params) {
        requestInfo = params[0];
        String urlStr = OrderConfig.REQUEST_URL;
        // The map entries are appended as they are, in the map's iteration order.
        String queryStr = GetParamString(requestInfo.getMap());
        Log.i(TAG, urlStr + "?" + queryStr);
        Log.i(TAG, "request order, id:" + requestInfo.item_id + "  name:" + requestInfo.item_name);

        URL url;
        try {
            url = new URL(urlStr + "?" + queryStr);
            if (OrderManager.isHttps(urlStr)) {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                if (connection != null) {
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    // The timeouts are 9 seconds, longer than the 6 seconds used by the order
                    // check.
                    connection.setConnectTimeout(9000);
                    connection.setReadTimeout(9000);
                    connection.setUseCaches(false);
                    int code = connection.getResponseCode();
                    // Any status other than 200 returns null, which onPostExecute reports as a
                    // failed request.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String sLine = "";
                        StringBuffer buffer = new StringBuffer();
                        while (null != (sLine = bufReader.readLine()))
                            buffer.append(sLine);
                        isReader.close();
                        bufReader.close();
                        connection.disconnect();
                        return buffer.toString();
                    }
                }
            } else {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection != null) {
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setConnectTimeout(9000);
                    connection.setReadTimeout(9000);
                    connection.setUseCaches(false);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String sLine = "";
                        StringBuffer buffer = new StringBuffer();
                        while (null != (sLine = bufReader.readLine()))
                            buffer.append(sLine);
                        isReader.close();
                        bufReader.close();
                        connection.disconnect();
                        return buffer.toString();
                    }
                }
            }
        } catch (MalformedURLException e) {
            // Only a malformed URL shows a toast from here; IOExceptions are just printed, and the
            // toast in onPostExecute covers them.
            Log.i(TAG, "MalformedURLException: " + e.toString());
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity,"获取订单号失败,请检查网络",Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds "key=value" pairs joined by '&'. For example, {a=1, b=2} gives "a=1&b=2", and an
     * empty map gives an empty string.
     */
    String GetParamString(Map<String, String> params){
        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<String, String> entry : params.entrySet()){
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
            buffer.append('&');
        }
        // Removes the trailing '&' left by the loop; the length check skips this for an empty map.
        if (buffer.length() != 0) buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * Returns order_id only when retcode is 0. A non-zero retcode, a missing field or invalid JSON
     * all return null.
     */
    String ParseOrderId(String jsonStr)
    {
        String orderId = null;
        Log.i(TAG, "Json String: " + jsonStr);
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int retcode = obj.getInt("retcode");
            if (retcode == 0) {
                orderId = obj.getString("order_id");
                Log.i(TAG, "Order ID: " + orderId);
            } else {
                String errMsg = obj.getString("msg");
                Log.i(TAG, "error, msg:" + errMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderId;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is closed before any checks, so every outcome removes it.
        if (dialog != null) dialog.dismiss();
        if (result == null || "".equals(result)){
            Log.i(TAG, "request json is null");
            Toast.makeText(UnityPlayer.currentActivity,"获取订单号失败,请检查网络",Toast.LENGTH_SHORT).show();
            return;
        }

        String orderId = ParseOrderId(result);
        // An unparseable reply or a non-zero retcode reaches here and gets the same toast as a
        // network failure.
        if (orderId == null || orderId.equals("")){
            Log.i(TAG, "request order id is null");
            Toast.makeText(UnityPlayer.currentActivity,"获取订单号失败,请检查网络",Toast.LENGTH_SHORT).show();
            return;
        }
        // store order in pending orders
        HistoryOrderManager.getInstance().saveOrder(orderId, requestInfo.item_name, false);

        // The id is added to the in-memory pending list before the list is written out.
        OrderManager.pendingOrders.add(orderId);
        Log.i(TAG, "Add Order:" + orderId);

        //写入文本
        OrderManager.SavePendingOrdersToFile();
        OrderManager.LoadPendingOrdersFromFile();
        // Payment starts only when the activity implements IPayAgent. The numbers are turned into
        // strings by concatenation, and the raw reply is passed along with them.
        if (UnityPlayer.currentActivity instanceof  IPayAgent)
            ((IPayAgent)UnityPlayer.currentActivity).pay(orderId, "" + requestInfo.item_id, requestInfo.item_name,
                "" + requestInfo.total_price, requestInfo.pay_channel, result);
    }
}
