/*
 * Checks with the order server whether a stored order was paid and, if it was, hands the order to
 * the game activity. StartTaskOnMainThread waits 200 ms on a one-shot Timer, then creates and
 * executes the task on the activity's UI thread. doInBackground sends a signed GET to
 * OrderConfig.QUERY_URL and returns the response body, or null. onPostExecute parses the JSON,
 * reports the order and removes it from OrderManager.pendingOrders. When restoreAll is set, it
 * then starts the next pending order the same way; otherwise it dismisses the dialog.
 */
package com.dallania.sdkbridge.order.https_task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.order.IOrderAgent;
import com.dallania.sdkbridge.order.OrderConfig;
import com.dallania.sdkbridge.order.OrderInfo;
import com.dallania.sdkbridge.order.OrderManager;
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

//校验订单是否支付成功,成功则通知游戏
public class OrderRestoreTask extends AsyncTask<String, Void, String> {
    static String TAG = "ORDER";
    private Activity m_activity;
    private ProgressDialog m_dialog;
    /**
     * When true, each finished task starts one for the next pending order, so the whole list is
     * walked one order at a time; when false, only the given order is checked and the dialog is
     * dismissed afterwards.
     */
    private boolean m_restoreAll;//是否还原所有订单
    /**
     * Set in doInBackground from the execute argument and read again in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private String m_orderId;



    /**
     * The order id is not taken here; it is passed to execute and picked up in doInBackground.
     */
    public OrderRestoreTask(Activity activity ,ProgressDialog dialog,boolean restoreAll)
    {
        m_activity = activity;
        m_dialog = dialog;
        m_restoreAll =restoreAll;
    }

    /**
     * Classic AsyncTask must be executed from the main thread, so the timer callback posts
     * creation and execute through runOnUiThread. With a null activity no task runs, and the
     * dialog is dismissed instead.
     */
    public static void  StartTaskOnMainThread (final Activity activity ,final ProgressDialog dialog,final String orderId,final boolean restoreAll)
    {
        Timer handleTimer = new Timer();
        handleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the first run stops the Timer's thread after this single
                // delayed run.
                handleTimer.cancel();
                if(activity!=null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new OrderRestoreTask(activity, dialog,restoreAll).execute(orderId);
                        }
                    });
                }
                else
                {
                    if(dialog!=null)
                    {
                        dialog.dismiss();
                    }
                }
            }
        },200);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used; any further ones are ignored.
        m_orderId = strings[0];
        String urlApi = OrderConfig.QUERY_URL;
        // The signature covers only the order_id pair; sendid is appended afterwards and is not
        // part of the signed string.
        String sign = getSign(strings[0]);
        String params = "order_id="+strings[0]+"&sign="+sign+"&sendid="+OrderManager.getOrderIndex();
        Log.i(TAG, "restore order: " + strings[0]);
        InputStreamReader in = null;
        try {
            URL url = new URL(urlApi+"?"+params);
            HttpURLConnection urlConnection = null;
            // Both branches set the same GET options with 8-second connect and read timeouts. The
            // https cast is only taken when isHttps reports the URL as https.
            if(OrderManager.isHttps(urlApi)) {
                urlConnection =(HttpsURLConnection)url.openConnection();

                if (urlConnection !=  null)
                {
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.setReadTimeout(8000);
                    urlConnection.setUseCaches(false);
                }

            }
            else
            {
                urlConnection =(HttpURLConnection) url.openConnection();

                if (urlConnection !=  null)
                {
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.setReadTimeout(8000);
                    urlConnection.setUseCaches(false);
                }
            }

            // Only HTTP 200 reads a body. Any other code disconnects and falls through to return
            // null, which onPostExecute handles like a network failure.
            if (urlConnection != null&&urlConnection.getResponseCode()== HttpURLConnection.HTTP_OK)
            {
                in = new InputStreamReader( urlConnection.getInputStream() );

                BufferedReader bufferedReader = new BufferedReader( in );
                StringBuffer strBuffer = new StringBuffer();
                String line = null ;
                // readLine strips line breaks, so a multi-line body is joined into one string
                // before JSON parsing.
                while ( ( line = bufferedReader.readLine()) != null ) {
                    strBuffer.append(line);
                }
                in.close();
                bufferedReader.close();
                urlConnection.disconnect();
                return strBuffer.toString();
            }
            else if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            // doInBackground runs off the UI thread, so the toast is posted to the activity's UI
            // thread.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_activity,"校验订单失败,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a non-200 response, a malformed URL or an IOException.
        return null;
    }

    public String getSign(String orderId) {
        return SignUtil.GetSign("order_id="+ orderId);
    }

    @Override
    protected void onPostExecute(String s) {
        if(s==null||s.equals(""))
        {
            int next = OrderManager.pendingOrders.indexOf(m_orderId) + 1;//未能恢复的订单留在列表中,接着恢复它后面的订单
            // When the failed order is the last one, or restoreAll is false, the chain ends here
            // and the dialog is closed.
            if(m_restoreAll&&OrderManager.pendingOrders.size()>next) {
                StartTaskOnMainThread(m_activity, m_dialog,OrderManager.pendingOrders.get(next),m_restoreAll);
            }
            else
            {
                if(m_dialog!=null){
                    m_dialog.dismiss();
                }
            }

            return;
        }

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderId = m_orderId;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
            // A retcode of 0 means the server found the order. Any other value removes the order
            // and shows the server's "msg" text.
            int retCode =jsonObject.getInt("retcode");
            if(retCode==0){

                JSONObject orderObj = jsonObject.getJSONObject("order");
                // can_send equal to 1 is the only case in which the game is told about the order;
                // any other value removes it as unpaid.
                int canSend = orderObj.getInt("can_send");
                if(canSend==1){
                    orderInfo.productName = orderObj.getString("item_name");
                    orderInfo.productId = orderObj.getString("item_id");
                    // The integer price is divided by 100f, so a total_price of 650 becomes 6.5f.
                    // A missing or non-numeric field throws JSONException and lands in the catch
                    // below.
                    float fPrice = orderObj.getInt("total_price")/100f;
                    Log.i(TAG, "Order ID: "+m_orderId+"Item Name:" + orderInfo.productName + "Item Id:" + orderInfo.productId);

                    // 调用Unity接收恢复的订单
                    if (UnityPlayer.currentActivity instanceof IOrderAgent) {
                        ((IOrderAgent)UnityPlayer.currentActivity).onRestoreOrder(m_orderId,orderInfo.productId, orderInfo.productName, fPrice, "");
                        String msg = orderInfo.productName +" 订单已恢复";
                        Toast.makeText(m_activity, msg, Toast.LENGTH_SHORT).show();
                        Log.i(TAG,"恢复订单:"+m_orderId);
                    }
                    OrderManager.RemoveOrderFromPending(m_orderId);
                }
                else
                {
                    OrderManager.RemoveOrderFromPending(m_orderId);
                    Toast.makeText(m_activity,"此订单没有进行支付,如有疑问请咨询客服",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"订单支付失败:"+m_orderId);
                }


            }
            else
            {
                // productName has not been set on this path.
                OrderManager.RemoveOrderFromPending(m_orderId);
                String msg = jsonObject.getString("msg");
                Toast.makeText(m_activity, orderInfo.productName+" 校验订单失败:"+msg, Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            // On a parse error no RemoveOrderFromPending call is made, so the order stays pending
            // for a later attempt.
            Toast.makeText(m_activity,"校验订单失败,请检查网络",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        // If RemoveOrderFromPending took the order out of pendingOrders, indexOf returns -1 and
        // next is 0. For example, with [A, B, C] where A is removed, B becomes index 0 and is
        // restored next. If the order is still listed, the entry after it is taken.
        int next = OrderManager.pendingOrders.indexOf(m_orderId) + 1;
        if(m_restoreAll&&OrderManager.pendingOrders.size()>next) {
            StartTaskOnMainThread(m_activity, m_dialog,OrderManager.pendingOrders.get(next),m_restoreAll);
        }
        else
        {
            if(m_dialog!=null){
                m_dialog.dismiss();
            }
        }

    }
}
