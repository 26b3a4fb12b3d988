package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The agent's LINE ID, the profile field HC205: loaded with Realty_Base_Data, saved with
 * Realty_Base_Data_Edit.
 */
public class RealtyLineActivity extends AppCompatActivity {

	EditText lineIdEdit;
	Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realty_line);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("LINE ID");

		lineIdEdit = findViewById(R.id.lineIdEdit);
		saveButton = findViewById(R.id.saveButton);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = getMemberParams();
				params.put("HC205", lineIdEdit.getText().toString());
				new LineNetwork(R.string.Realty_Base_Data_Edit, params).execute();
			}
		});

		new LineNetwork(R.string.Realty_Base_Data, getMemberParams()).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private HashMap<String, String> getMemberParams() {
		SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<>();
		OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
		params.put("USERID", officialMember.getUserID());
		params.put("USERPASSWORD", officialMember.getUserEncryption());
		return params;
	}

	/** Posts the form (the credentials and any fields) to the endpoint string given. */
	@SuppressLint("StaticFieldLeak")
	public class LineNetwork extends AsyncTask<String, String, String> {
		private final int endpoint;
		private HashMap<String, String> mData = null;

		public LineNetwork(int endpoint, HashMap<String, String> data) {
			this.endpoint = endpoint;
			mData = data;
		}

		protected String doInBackground(String... params) {
			String result = "";
			try {
				URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(endpoint));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(mData));
				writer.flush();
				writer.close();
				os.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						result += line;
					}
				}
			} catch (Exception e) {
				Log.e("MYAPA", result, e);
			}

			return result;
		}

		protected void onPostExecute(String result_str) {
			if (result_str.equals("0")) {
				Toast.makeText(RealtyLineActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyLineActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else if (endpoint == R.string.Realty_Base_Data) {
				try {
					lineIdEdit.setText(new JSONArray(result_str).getJSONObject(0).getString("HC205"));
				} catch (JSONException e) {
					Log.e("Line", result_str, e);
				}
			} else if (result_str.equals("1")) {
				Toast.makeText(RealtyLineActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Log.e("Line", result_str);
			}
		}

		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			return result.toString();
		}
	}
}
