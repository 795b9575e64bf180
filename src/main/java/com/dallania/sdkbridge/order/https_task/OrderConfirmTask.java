/*
 * Sends the order server a signed GET request for the order id passed as the first execute
 * argument, on a background thread. The sign covers only the "order_id=<id>" string. The reply
 * body goes nowhere but the log when the task finishes.
 */
package com.dallania.sdkbridge.order.https_task;

import android.os.AsyncTask;
import android.util.Log;

import com.dallania.sdkbridge.order.OrderConfig;
import com.dallania.sdkbridge.order.OrderManager;
import com.dallania.sdkbridge.util.SignUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

//通知服务器,客户端确认了该订单号已经到帐
public class OrderConfirmTask extends AsyncTask<String, Void, String> {
    static String TAG = "ORDER";

    @Override
    protected String doInBackground(String... strings) {
        String urlApi = OrderConfig.CONFIRM_URL;
        // With id 42 the query is order_id=42&sign= followed by GetSign("order_id=42").
        String params = "order_id=" + strings[0] + "&sign=" + SignUtil.GetSign("order_id=" + strings[0]);
        Log.i(TAG, "confirm order: " + strings[0]);
        try {
            URL url = new URL(urlApi + "?" + params);
            // HttpsURLConnection is chosen when the URL starts with https in any case. Either way
            // the connection is then used only through HttpURLConnection methods.
            HttpURLConnection urlConnection = OrderManager.isHttps(urlApi)
                    ? (HttpsURLConnection) url.openConnection()
                    : (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Connecting and reading each give up after 6 seconds, which surfaces as an
            // IOException caught below.
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(6000);
            urlConnection.setUseCaches(false);
            // Any status other than 200 returns null, and so does an IOException. Reply lines are
            // joined without their line breaks.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer strBuffer = new StringBuffer();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();
                return strBuffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.i(TAG, "confirm order result: " + s);
    }
}
