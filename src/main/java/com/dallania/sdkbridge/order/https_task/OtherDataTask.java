/*
 * Fetches extra data from OrderConfig.DATA_URL for a pay_id, feature and category, and passes the
 * raw response text to an IDataHandler. StartTaskOnMainThread waits 200 ms, then executes the task
 * on the UI thread of UnityPlayer.currentActivity. doInBackground sends a signed GET and returns
 * the body or null. onPostExecute closes the dialog and either shows a failure toast or calls the
 * handler.
 */
package com.dallania.sdkbridge.order.https_task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.order.OrderConfig;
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

public class OtherDataTask extends AsyncTask<Void,Void,String>{
    static String TAG = "ORDER";
    /**
     * These three values are sent in the query and also form the string that is signed.
     */
    int pay_id;
    String feature;
    String category;
    Dialog dialog;
    /**
     * Receives the unparsed body; when null, a successful response is dropped after the dialog
     * closes.
     */
    IDataHandler handler;

    public OtherDataTask(Dialog dialog, int pay_id, String feature, String category,IDataHandler handler)
    {
        this.dialog = dialog;
        this.pay_id = pay_id;
        this.feature = feature;
        this.category = category;
        this.handler = handler;
    }

    /**
     * A one-shot Timer delays 200 ms, then posts the task to the Unity activity's UI thread,
     * because classic AsyncTask is executed from the main thread.
     */
    public static void  StartTaskOnMainThread (final Dialog dialog, final int pay_id, final String feature, final String category,final IDataHandler handler)
    {
        Timer handleTimer = new Timer();
        handleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleTimer.cancel();
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new OtherDataTask(dialog, pay_id,feature,category,handler).execute();
                    }
                });
            }
        },200);
    }


    @Override
    protected String doInBackground(Void... voids) {
        String urlApi = OrderConfig.DATA_URL;
        String sign = getSign();
        // With pay_id 3, feature "f" and category "c", the query is
        // "pay_id=3&feature=f&category=c&sign=…". The signed string is the same text without the
        // sign pair.
        String params = "pay_id="+pay_id+"&feature="+feature+"&category="+category+"&sign="+sign;
        Log.i(TAG, "request other data");
        try {
            URL url = new URL(urlApi+"?"+params);
            HttpURLConnection urlConnection = null;
            if(OrderManager.isHttps(urlApi)) {
                urlConnection =(HttpsURLConnection)url.openConnection();

                if (urlConnection !=  null)
                {
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    // Timeouts here are 6 seconds for both connecting and reading, shorter than
                    // the order query's 8.
                    urlConnection.setConnectTimeout(6000);
                    urlConnection.setReadTimeout(6000);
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
                    urlConnection.setConnectTimeout(6000);
                    urlConnection.setReadTimeout(6000);
                    urlConnection.setUseCaches(false);
                }
            }

            // Any status other than 200 disconnects and returns null, which onPostExecute reports
            // as a failure.
            if (urlConnection != null&&urlConnection.getResponseCode()== HttpURLConnection.HTTP_OK)
            {
                InputStreamReader in = new InputStreamReader( urlConnection.getInputStream() );

                BufferedReader bufferedReader = new BufferedReader( in );
                StringBuffer strBuffer = new StringBuffer();
                String line = null ;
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
            // This toast is posted because doInBackground is not on the UI thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "登录失败,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }
            });
            // The dialog is dismissed here on errors. onPostExecute also dismisses it, because
            // null is returned.
            if(dialog!=null){
                dialog.dismiss();
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if(dialog!=null){
                dialog.dismiss();
            }
        }
        return null;
    }

    public String getSign() {
        return SignUtil.GetSign("pay_id="+ pay_id+"&feature="+feature+"&category="+category);
    }

    @Override
    protected void onPostExecute(String s) {
        // Empty or null results show the failure toast and close the dialog without calling the
        // handler.
        if(s==null||s.equals(""))
        {
            Toast.makeText(UnityPlayer.currentActivity, "登录失败,请检查网络",
                    Toast.LENGTH_SHORT).show();
            if(dialog!=null){
                dialog.dismiss();
            }
            return;
        }

        // The dialog is closed before the handler runs, so the handler is called with no progress
        // dialog showing.
        if(dialog!=null){
            dialog.dismiss();
        }

        if(handler!=null){
            handler.HandleData(s);
        }
    }

    /**
     * Called from onPostExecute, so HandleData runs on the UI thread with the body exactly as
     * received.
     */
    public  interface  IDataHandler{
        public void HandleData(String jsonString);
    }
}
