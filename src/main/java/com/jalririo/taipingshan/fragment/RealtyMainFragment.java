/*
 * Builds the realty home screen: an announcement list fetched from the server on top and six image
 * buttons below, which open other activities directly or through popup menus. onCreateView
 * inflates the layout and sizes the announcement area to 35% of the screen height. It then wires
 * every click listener and reads the saved login record from the "login_member" preferences,
 * decrypting and parsing it. The user ID and encrypted password from that record go to
 * AnnouncementNetWork, which posts them as a form, parses the JSON array reply into the parallel
 * id and title lists, and binds the titles to the list view. A tap on a row takes the same index
 * from both lists for the dialog.
 */
package com.jalririo.taipingshan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.RealtyBaseDataActivity;
import com.jalririo.taipingshan.activity.RealtyChangePasswordActivity;
import com.jalririo.taipingshan.activity.RealtyHouseListActivity;
import com.jalririo.taipingshan.activity.RealtyLandListActivity;
import com.jalririo.taipingshan.activity.RealtyLineActivity;
import com.jalririo.taipingshan.activity.RealtyMsgListActivity;
import com.jalririo.taipingshan.activity.RealtyPointActivity;
import com.jalririo.taipingshan.activity.RealtyPushActivity;
import com.jalririo.taipingshan.activity.RealtyRentListActivity;
import com.jalririo.taipingshan.activity.WebViewActivity;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.views.AnnouncementListAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtyMainFragment extends Fragment {
    /**
     * Set in onCreate to the host activity's manager.
     */
    public FragmentManager fragmentManager;
    LinearLayout announcementField;
    LinearLayout buttonField;
    ScrollView scrollView;
    ListView announcementList;
    ImageButton main_1;
    ImageButton main_2;
    ImageButton main_3;
    ImageButton main_4;
    ImageButton main_5;
    ImageButton main_6;
    /**
     * Announcement titles filled by AnnouncementNetWork.onPostExecute; kept index-aligned with id
     * so one list position selects matching entries from both.
     */
    List<String> title;
    /**
     * Announcement keys from each reply object's "MK01" field, in the same order as title.
     */
    List<String> id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after attachment; dialogs are later
        // shown through the activity's manager, not as child fragments.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.realty_home_fragment, container, false);

        //實體化
        scrollView = view.findViewById(R.id.scrollView);
        announcementField = view.findViewById(R.id.announcementField);
        buttonField = view.findViewById(R.id.buttonField);
        announcementList = view.findViewById(R.id.listView);
        main_1 = view.findViewById(R.id.main_1);
        main_2 = view.findViewById(R.id.main_2);
        main_3 = view.findViewById(R.id.main_3);
        main_4 = view.findViewById(R.id.main_4);
        main_5 = view.findViewById(R.id.main_5);
        main_6 = view.findViewById(R.id.main_6);
        // Recreated with each view, then filled by the announcement task started at the end of
        // this method.
        title = new ArrayList<>();
        id = new ArrayList<>();
        //設定公告欄index區
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        ViewGroup.LayoutParams params = announcementField.getLayoutParams();
        // Example: on a 1920-pixel-tall display the area becomes (int)(1920 * 0.35) = 672 pixels;
        // the params object is changed in place.
        params.height = (int)(height * 0.35);
        // Same params object, cast to LinearLayout.LayoutParams, so the announcement field's
        // parent must be a LinearLayout or the cast throws; setting it again requests a layout
        // with the new height.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) announcementField.getLayoutParams();
        announcementField.setLayoutParams(params2);

        announcementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener parameter named id (the row id) shadows the field, hence
                // RealtyMainFragment.this.id; position indexes both lists, which stay aligned
                // because they are appended together.
                AnnouncementDialogFragment dialog = AnnouncementDialogFragment.newInstance(title.get(position), RealtyMainFragment.this.id.get(position));
                dialog.show(fragmentManager,"Dialog");
            }});
        //六個要進入的功能
        main_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getActivity(),view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each item starts its activity through the host activity's
                        // startActivityForResult, so results reach the activity rather than this
                        // fragment; personal data and LINE use request code 0, password uses 1.
                        // Returning false leaves any other item unhandled.
                        switch (item.getItemId())
                        {
                            case R.id.member_sub_personal:
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyBaseDataActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);

                                return true;
                            }
                            case R.id.member_sub_passwordEdit:
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyChangePasswordActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 1);


                                return true;
                            }
                            case R.id.member_sub_line :
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyLineActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
                                return true;
                            }
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_main_member_sub);
                try {
                    // Reflection reaches PopupMenu's private mPopup helper and calls its
                    // setForceShowIcon(true) so menu icons are drawn; if the field or method is
                    // absent or inaccessible, the warning is logged and the menu still opens
                    // without icons.
                    Field field = PopupMenu.class.getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> cls = menuPopupHelper.getClass();
                    Method method = cls.getDeclaredMethod("setForceShowIcon", new Class[] { boolean.class });
                    method.invoke(menuPopupHelper, new Object[] { true });
                } catch (Exception e) {
                    Log.w("menu", "error forcing menu icons to show", e);
                    popupMenu.show();
                    // Returning here keeps the show call below from running a second time.
                    return;
                }
                popupMenu.show();
            }
        });
        
        main_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            // All three listing activities use request code 0.
                            case R.id.objects_sub_house:
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyHouseListActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
                                return true;
                            }
                            case R.id.objects_sub_land:
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyLandListActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
                                return true;
                            }
                            case R.id.objects_sub_rent:
                            {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RealtyRentListActivity.class);
                                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
                                return true;
                            }
                        }

                        return false;
                    }
                });
                // Same icon reflection as the member menu, applied to the listings menu.
                popupMenu.inflate(R.menu.menu_main_objects_sub);
                try {
                    Field field = PopupMenu.class.getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> cls = menuPopupHelper.getClass();
                    Method method = cls.getDeclaredMethod("setForceShowIcon", new Class[] { boolean.class });
                    method.invoke(menuPopupHelper, new Object[] { true });
                } catch (Exception e) {
                    Log.w("menu", "error forcing menu icons to show", e);
                    popupMenu.show();
                    return;
                }
                popupMenu.show();
            }
        });
        main_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the same stored login record as the announcement request: the "data"
                // string is decrypted, then parsed into an OfficialMember.
                SharedPreferences preferences = getActivity().getSharedPreferences("login_member", Activity.MODE_PRIVATE);
                Map<String, String> newmap = new HashMap<String, String>();
                String tempResult = preferences.getString("data", "");
                tempResult = OfficialMember.memberDecryptAES(tempResult);
                OfficialMember member = OfficialMember.gsonRetrieve(tempResult);

                // The page address joins two string resources and appends the member's HC03 value
                // as the ID query parameter; HC04 becomes the title passed to WebViewActivity.
                String URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Web) + "?ID=" + member.getHC03();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("title", member.getHC04());
                bundle.putString("url", URL);
                intent.putExtras(bundle);
                //取得目前Activity提供具有專門功能的Activity將其顯示至手機螢幕上
                intent.setClass(getActivity(), WebViewActivity.class);
                // Plain startActivity: no result is requested from the web view.
                RealtyMainFragment.this.getActivity().startActivity(intent);
            }
        });
        main_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Buttons four to six each open one activity directly, with request code 0 handled
                // by the host activity.
                intent.setClass(getActivity(), RealtyPointActivity.class);
                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
            }
        });
        main_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RealtyPushActivity.class);
                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
            }
        });
        main_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RealtyMsgListActivity.class);
                RealtyMainFragment.this.getActivity().startActivityForResult(intent, 0);
            }
        });
        //get announcement
        SharedPreferences preferences = getActivity().getSharedPreferences("login_member", Activity.MODE_PRIVATE);
        HashMap<String, String> newmap = new HashMap<String, String>();
        String tempResult = preferences.getString("data", "");
        tempResult = OfficialMember.memberDecryptAES(tempResult);
        OfficialMember member = OfficialMember.gsonRetrieve(tempResult);
        // The announcement request is authenticated with USERID and the encrypted password from
        // the decrypted login record.
        newmap.put("USERID",member.getUserID());
        newmap.put("USERPASSWORD",member.getUserEncryption());
        // Runs asynchronously: the view is returned before any reply, and the list stays empty
        // until onPostExecute binds the adapter.
        new AnnouncementNetWork(newmap).execute();




        return view;
    }

    public static RealtyMainFragment newInstance() {
        return new RealtyMainFragment();
    }

    /**
     * Posts the login fields as a URL-encoded form to the announcement endpoint, holds a wait
     * dialog up for the whole request, and fills the fragment's id and title lists from the JSON
     * reply.
     */
    class AnnouncementNetWork extends AsyncTask<String, String, String> {

        /**
         * Sent as the POST body; every key and value must be non-null, because URLEncoder.encode
         * is applied to each.
         */
        private HashMap<String, String> mData = null;
        private Dialog dialog;
        public AnnouncementNetWork(HashMap<String, String> map)
        {
            mData = map;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the request starts; setCancelable(false) keeps it
            // open until onPostExecute dismisses it.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            // A fully transparent background, so only the wait_dialog layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        /**
         * Returns the joined response body on HTTP 200, or an empty string on any other status or
         * any exception; an empty string then fails JSON parsing in onPostExecute.
         */
        protected String doInBackground(String... params) {
            String result = "";

            try {
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Announcement));
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

                // 15-second read and connect limits; exceeding either throws, which the catch
                // below turns into an empty result.
                httpCon.setReadTimeout(15000);
                httpCon.setConnectTimeout(15000);
                //傳遞方式
                httpCon.setRequestMethod("POST");
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                httpCon.setUseCaches(false);

                //URL連線輸出串流物件
                OutputStream outputStream = httpCon.getOutputStream();

                //處理字串編碼
                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                //將字串寫入
                bufferedWriter.write(getPostDataString(mData));
                // Closing the writer completes the request body; getResponseCode below then sends
                // the request and waits for the status.
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                //接收回應
                int responseCode = httpCon.getResponseCode();
                //連線成功判斷 200
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                    String line;
                    // readLine drops line terminators, so a multi-line reply is joined without
                    // separators.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    bufferedReader.close();
                }
                httpCon.disconnect();
            } catch (Exception e) {
                // result is logged as the message; it is empty unless the failure came after
                // reading had begun.
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        protected void onPostExecute(String result) {
            // Detached (e.g. rotated) meanwhile: the new view loads its own list.
            if (getActivity() == null) return;
            try {
                // Expects a JSON array of objects; each adds its MK01 to id and MK06 to title in
                // array order, so a two-object reply fills positions 0 and 1. A missing key stops
                // the loop at that object, keeping earlier entries.
                JSONArray jArr = new JSONArray(result);
                JSONObject Jobject[] = new JSONObject[jArr.length()];
                for (int index = 0; index < jArr.length(); index++) {
                    Jobject[index] = jArr.getJSONObject(index);

                    id.add(Jobject[index].getString("MK01"));
                    title.add(Jobject[index].getString("MK06"));
                }
            }
            catch(JSONException e) {
                Log.e("ds", result);
                e.printStackTrace();
                // On any parse failure the user is told the announcements could not be loaded.
                Toast.makeText(getActivity(), "公告讀取失敗，請稍後再試", Toast.LENGTH_LONG).show();
            }

            // Reached after success or parse failure alike, so the list shows whatever titles were
            // added and the wait dialog is always dismissed.
            AnnouncementListAdapter adapter = new AnnouncementListAdapter(getActivity(), title);
            announcementList.setAdapter(adapter);
            dialog.dismiss();
        }

        //判斷首次於字串加入"&"
        private String getPostDataString(HashMap<String, String> params)
                throws UnsupportedEncodingException {
            boolean first = true;
            StringBuilder result = new StringBuilder();
            //HashMap轉字串
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                // Example: {USERID="a b", USERPASSWORD="x&y"} gives
                // "USERID=a+b&USERPASSWORD=x%26y", with pairs in the HashMap's unspecified
                // iteration order.
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
