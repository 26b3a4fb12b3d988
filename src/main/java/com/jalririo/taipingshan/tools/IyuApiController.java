/*
 * Chooses an API root URL from resources and builds status-check URLs on it. Instances come only
 * from newInstance, which returns null for a null Context.
 */
package com.jalririo.taipingshan.tools;

import android.content.Context;

import com.jalririo.taipingshan.R;

public class IyuApiController {
    private Context context;
    private String root;

    private IyuApiController(Context context){
        this.context = context;
        initRoot();
    }

    public static IyuApiController newInstance(Context context){
        if(context != null) {
            return new IyuApiController(context);
        }else{
            return null;
        }
    }

    // 依據Root決定自己的方向，如果是正式版，return正式的，反之測試版
    private void initRoot(){
        // The official root is used only when Server_URL exactly equals one of the two listed
        // addresses, with either scheme. Any other value, even one differing only in a trailing
        // character, selects the test root.
        String applicationUrl = this.context.getResources().getString(R.string.Server_URL);
        if (applicationUrl.equals("http://www.app-server.example/app/") || applicationUrl.equals("https://www.app-server.example/app/"))
            this.root = this.context.getResources().getString(R.string.iyu_api_url_official);
        else
            this.root = this.context.getResources().getString(R.string.iyu_api_url_test);
    }

    // 取得Root
    public String getRootURL(){
        return this.root;
    }

    // 取得服務狀態的網址（方法名稱）
    public String getServiceStatusURL(){
        String retURL = "";
        String appName = this.context.getApplicationContext().getPackageName();

        // The application package name is appended directly after the path.
        retURL = this.root + "check/webapp-status/json/name="+appName;
        return retURL;
    }
    // 取得普通檢查的狀態（含版本與服務狀態）
    public String getCommonStatusURL(){
        String retURL = "";
        String name = "com.jalririo.taipingshan";
        String version = "57";
        String platform = "android";
        // Name, version and platform are fixed strings here, joined with & after name= on the root
        // path.
        retURL = this.root + "check/common/json/name="+name+"&version="+version+"&platform="+platform;

        return retURL;
    }

}
