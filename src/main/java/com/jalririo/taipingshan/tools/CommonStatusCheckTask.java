/*
 * Fetches the common status document over HTTP GET on a background thread and hands the parsed
 * JSON to a listener on the UI thread. The outer class owns the listener, the last good result and
 * the current AsyncTask. The inner task reads its URL from the shared IyuApiController in
 * onPreExecute and downloads the body in doInBackground. In onPostExecute it parses the body,
 * stores it in status and calls the listener. The listener is read only when onPostExecute runs,
 * and getStatus returns null until a run has parsed successfully.
 */
package com.jalririo.taipingshan.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonStatusCheckTask {

    private OnCommonStatusCheckCompleteListener listener;
    /**
     * An AsyncTask can run only once, so taskExecute builds a fresh one once this one has started
     * (onPostExecute also sets this to null).
     */
    CommonStatusCheckTask.CommonStatusCheckNetwork task;

    IyuApiController controller;
    // 回傳物件
    JSONObject status;

    // 建構子
    public CommonStatusCheckTask(Context context){
        this.controller = IyuApiController.newInstance(context);
        this.task = new CommonStatusCheckTask.CommonStatusCheckNetwork(this.controller);
    }

    // 設定非同步執行完畢的Listener
    public void setListener(OnCommonStatusCheckCompleteListener listener) {
        this.listener = listener;
    }

    // 啟動執行緒
    public void taskExecute(){
        // A task that is still PENDING is run as is. A running or finished task, or the null left
        // by onPostExecute, is replaced by a new task on the same controller.
        if(this.task != null && this.task.getStatus() == AsyncTask.Status.PENDING)
            this.task.execute();
        else{
            this.task = new CommonStatusCheckTask.CommonStatusCheckNetwork(this.controller);
            this.task.execute();
        }
    }

    public JSONObject getStatus(){
        return this.status;
    }

    private class CommonStatusCheckNetwork extends AsyncTask<Void, Void, String>{
        private String urlString;
        private IyuApiController controller;
        public CommonStatusCheckNetwork(IyuApiController controller){
            this.controller = controller;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null controller comes from a null Context. Cancelling here makes AsyncTask call
            // onCancelled instead of onPostExecute, so the listener is not called.
            if(this.controller == null){
                cancel(true);
            }else{
                this.urlString = this.controller.getCommonStatusURL();
            }
        }

        @Override
        protected String doInBackground(Void... unused) {
            // This local shadows the outer status field and holds the raw body. It stays empty on
            // a non-200 reply or on any exception, and onPostExecute treats empty as failure.
            // Lines are joined without separators.
            String status = "";
            HttpURLConnection connection = null;

            try {
                URL url = new URL(this.urlString);
                connection = (HttpURLConnection) url.openConnection(); // 用URL.openConnection()來取得HttpURLConnection物件
                connection.setConnectTimeout(10000); // 設定連線逾時
                connection.setRequestMethod("GET"); // 用GET的方法去請求
                connection.connect(); // 開始連線
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 連線成功
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); // 取得網站回傳資料
                    String line = reader.readLine(); // 讀取第一行
                    while (line != null) { // 還有接下來的資料
                        status += line; // 加入status當中
                        line = reader.readLine(); // 繼讀取下一行
                    }
                    reader.close(); // 關閉資料流
                }
            }catch (Exception e){
                Log.e("sas",e.toString());
            }finally { // 無論如何都會執行
                if(connection != null)
                    connection.disconnect(); // 關閉http連結
            }
            return status;
        }

        @Override
        protected void onPostExecute(String data) {
            // 設定回傳物件
            JSONObject retObject = null;

            // Empty data or an unparsable body gives the listener null and leaves the previous
            // status untouched.
            if(!data.equals("")) { // data不為空字串（連線成功）
                try {
                    retObject = new JSONObject(data);
                    status = retObject;
                } catch (JSONException e) { // 解析status錯誤
                    Log.e("ase",data);
                    e.printStackTrace();
                }
            }
            if(listener != null){
                listener.serviceStatusReturn(retObject);
            }

            // 設定null避免不必要的記憶體殘留
            task = null;
        }
    } // end of CommonStatusCheckNetwork

    // 自定義執行緒完成的Listener
    public interface OnCommonStatusCheckCompleteListener {
        void serviceStatusReturn(JSONObject object);
    }
}
