/*
 * Message form dialog that sends its fields to the server as one GET request. newInstance stores
 * five identifiers in the arguments bundle, which survives recreation. The send button checks the
 * form, builds the URL from the server base string, those identifiers and the URL-encoded fields,
 * and starts MsgNetworkTask. The task shows a non-cancelable wait dialog, reads the response body
 * off the main thread and shows it as a toast, closing this dialog only when a non-empty reply
 * came back.
 */
package com.jalririo.taipingshan.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FriendDialogFragment extends DialogFragment {
    EditText selfName;
    EditText friendName;
    EditText email;
    EditText text;
    Button send;
    Button clear;
    ImageButton close;


    public FriendDialogFragment(){

    }

    /**
     * The keys A1 to A4 and objtype are read back under the same names when the URL is built, so
     * both places must change together.
     */
    public static FriendDialogFragment newInstance(String countyCode, String companyCode, String sellerCode, String ID, String markType){
        FriendDialogFragment dialogFragment = new FriendDialogFragment();

        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle bundle = new Bundle();
        bundle.putString("A1", countyCode);
        bundle.putString("A2", companyCode);
        bundle.putString("A3", sellerCode);
        bundle.putString("A4", ID);
        bundle.putString("objtype", markType);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        View view = inflater.inflate(R.layout.friend_dialog, container);
        getDialog().setTitle("聯絡服務人員");

        selfName = view.findViewById(R.id.editSelfName);
        friendName = view.findViewById(R.id.editFriendName);
        email = view.findViewById(R.id.editEmail);
        text = view.findViewById(R.id.editText);
        send = view.findViewById(R.id.send);
        clear = view.findViewById(R.id.clear);
        close = view.findViewById(R.id.close);


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email and own-name fields are required; the message and friend-name
                // fields may be empty and are then sent as empty P1 and P3 values.
                if(!email.getText().toString().equals("") && !selfName.getText().toString().equals("")) {
                    // Base address and endpoint path come from string resources and are joined
                    // with nothing added between them.
                    String URL = getResources().getString(R.string.Server_URL);
                    URL += getResources().getString(R.string.friend_msg_send);
                    // Argument values are appended as given, without URL encoding. Only P1..P7
                    // below are encoded.
                    URL += "?A1="+getArguments().getString("A1","");
                    URL += "&A2="+getArguments().getString("A2","");
                    URL += "&A3="+getArguments().getString("A3","");
                    URL += "&A4="+getArguments().getString("A4","");
                    URL += "&objtype="+getArguments().getString("objtype","");

                    try {
                        // URLEncoder turns spaces into '+' and non-ASCII text into %XX bytes of
                        // its UTF-8 form.
                        URL += "&P1="+ URLEncoder.encode(text.getText().toString(), "utf-8");
                        URL += "&P2="+ URLEncoder.encode(selfName.getText().toString(), "utf-8");
                        URL += "&P3="+ URLEncoder.encode(friendName.getText().toString(), "utf-8");

                        // Up to four comma-separated addresses go into P4..P7
                        String[] emails = email.getText().toString().split(",");
                        // Addresses are encoded as typed. For example, "a@x,b@y" adds
                        // &P4=a%40x&P5=b%40y, and a fifth address or later is dropped.
                        for(int i =0;i<emails.length && i<4;i++){
                            URL += "&P"+Integer.toString(i+4)+"="+ URLEncoder.encode(emails[i], "utf-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Each tap that passes the check starts its own request.
                    new MsgNetworkTask(URL).execute();
                }else{
                    Toast.makeText(getActivity(),"朋友的信箱及自己的暱稱不可為空白。",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Closes the dialog the same way as the close button; no field is reset.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        // Stretches the dialog window to the full screen each time the fragment resumes.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //進行中心對齊
        window.setGravity(Gravity.CENTER);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so only doInBackground touches the network.
     */
    class MsgNetworkTask extends AsyncTask<Void, Void, String>{
        Dialog dialog;
        String URL;
        String[][] result_final;

        MsgNetworkTask(String _URL){
            URL = _URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the wait dialog stays until onPostExecute dismisses it.
            dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.wait_dialog);

            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            // Starts empty and stays empty on a non-200 status or an exception before reading,
            // which onPostExecute treats as failure. Lines are joined without their line breaks.
            String data = new String();
            try{
                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = bufferedReader.readLine();
                    while(line != null){
                        data += line;
                        line = bufferedReader.readLine();
                    }

                    bufferedReader.close();
                }
            }catch (Exception e){
                // Fall through and return whatever was read
            }finally {
                connection.disconnect();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Detached (e.g. rotated) meanwhile: no screen is left to answer on.
            if(getActivity() == null)
                return;
            // Shows the server's reply text as it is, then closes the wait dialog and this
            // fragment. A failed request ("") keeps this fragment open to send again.
            Toast.makeText(getActivity(),result.equals("") ? "寄送失敗，請稍後再試" : result,Toast.LENGTH_LONG).show();

            // Reached whenever an activity is present, so the wait dialog closes on success and
            // failure alike.
            dialog.dismiss();

            if(!result.equals(""))
                dismiss();
        }
    }
}
