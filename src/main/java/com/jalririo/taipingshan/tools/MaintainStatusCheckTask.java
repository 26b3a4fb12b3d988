/*
 * Fetches the service status for this application package over HTTP GET on a background thread and
 * hands the data object of the JSON reply to a listener on the UI thread. A single AsyncTask is
 * built in the constructor from a controller made for the given Context, and taskExecute starts
 * it. The inner task gets its URL in onPreExecute, downloads in doInBackground and parses in
 * onPostExecute, storing a good result in status.
 */
package com.jalririo.taipingshan.tools;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainStatusCheckTask {

    private OnServiceStatusCheckCompleteListener listener;
    MaintainStatusCheckTask.MaintainStatusCheckNetwork task;

    // 回傳物件
    JSONObject status;

    // 建構子
    public MaintainStatusCheckTask(Context context){
        IyuApiController controller = IyuApiController.newInstance(context);
        this.task = new MaintainStatusCheckTask.MaintainStatusCheckNetwork(controller);
    }

    // 設定非同步執行完畢的Listener
    public void setListener(MaintainStatusCheckTask.OnServiceStatusCheckCompleteListener listener) {
        this.listener = listener;
    }

    // 啟動執行緒
    public void taskExecute(){
        // The task is created only once and an AsyncTask can run only once, so a second call makes
        // execute throw IllegalStateException. Checking again needs a new MaintainStatusCheckTask.
        if(this.task != null)
            this.task.execute();
    }

    public JSONObject getStatus(){
        return this.status;
    }

    private class MaintainStatusCheckNetwork extends AsyncTask<Void, Void, String>{
        private String urlString;
        private IyuApiController controller;
        public MaintainStatusCheckNetwork(IyuApiController controller){
            this.controller = controller;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null Context yields a null controller. The task is then cancelled, so onCancelled
            // runs instead of onPostExecute and the listener gets no call.
            if(this.controller == null){
                cancel(true);
            }else{
                this.urlString = this.controller.getServiceStatusURL();
            }
        }

        @Override
        protected String doInBackground(Void... unused) {
            // The connection uses the platform's default timeouts. The body stays empty on a
            // non-200 reply or on any exception.
            String status = "";
            HttpURLConnection connection = null;

            try {
                URL url = new URL(this.urlString);
                connection = (HttpURLConnection) url.openConnection(); // 用URL.openConnection()來取得HttpURLConnection物件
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
                // onPostExecute reports the failure on the UI thread.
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

            if(!data.equals("")) { // data不為空字串（連線成功）
                try {
                    JSONObject object = new JSONObject(data);
                    // The reply must carry a success field whose string value is true; then its
                    // data object is passed on. A missing field, any other value or bad JSON gives
                    // the listener null, and status keeps its previous value.
                    if (object.getString("success").equals("true")) { // 連線成功
                        retObject = object.getJSONObject("data");
                        status = retObject;
                    }
                } catch (JSONException e) { // 解析status錯誤
                    e.printStackTrace();
                }
            }
            if(listener != null){
                listener.serviceStatusReturn(retObject);
            }
        }
    } // end of MaintainStatusCheckNetwork

    // 自定義執行緒完成的Listener
    public interface OnServiceStatusCheckCompleteListener {
        void serviceStatusReturn(JSONObject object);
    }
}
