package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.DownloadImageTask;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import org.json.JSONObject;

/**
 * One staff member of the profile, "staffNumber" n (1..10): the name in HC(20+2n) and the photo in
 * HC(19+2n), as RealtyStaffListFragment reads it. The photo goes through ImageUploadActivity
 * (type 2); the name is saved with Realty_Base_Data_Edit.
 */
public class RealtyStaffActivity extends AppCompatActivity {

	int staffNumber;
	String nameKey, photoKey;
	String photo = "";
	boolean loaded = false;

	ImageView staffImageView;
	FrameLayout staffImageFrame;
	EditText staffNameEdit;
	Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realty_staff);

		staffNumber = getIntent().getIntExtra("staffNumber", 1);
		nameKey = "HC" + (20 + 2 * staffNumber);
		photoKey = "HC" + (19 + 2 * staffNumber);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("員工" + staffNumber);

		staffImageView = findViewById(R.id.staffImageView);
		staffImageFrame = findViewById(R.id.staffImageFrame);
		staffNameEdit = findViewById(R.id.staffNameEdit);
		saveButton = findViewById(R.id.saveButton);

		staffImageFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RealtyStaffActivity.this, ImageUploadActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("number", String.valueOf(staffNumber));
				// As RealtyBaseDataFragment does: the photo now shown goes along as PNG.
				if (photo.equals("")) {
					intent.putExtra("noImg", true);
				} else {
					intent.putExtra("noImg", false);
					Bitmap bitmap = ((BitmapDrawable) staffImageView.getDrawable()).getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					intent.putExtra("image", stream.toByteArray());
				}
				startActivityForResult(intent, 0);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = getMemberParams();
				params.put(nameKey, staffNameEdit.getText().toString());
				new StaffNetwork(R.string.Realty_Base_Data_Edit, params).execute();
			}
		});

		new StaffNetwork(R.string.Realty_Base_Data, getMemberParams()).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** After ImageUploadActivity the profile is loaded again to show the new photo. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0)
			new StaffNetwork(R.string.Realty_Base_Data, getMemberParams()).execute();
	}

	private HashMap<String, String> getMemberParams() {
		SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<>();
		OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
		params.put("USERID", officialMember.getUserID());
		params.put("USERPASSWORD", officialMember.getUserEncryption());
		return params;
	}

	private void showStaff(String result_str) {
		try {
			JSONObject profile = new JSONArray(result_str).getJSONObject(0);
			// The reload after an upload keeps a name being typed.
			if (!loaded)
				staffNameEdit.setText(profile.getString(nameKey));
			loaded = true;
			photo = profile.getString(photoKey);
			if (!photo.equals("")) {
				new DownloadImageTask(staffImageView).execute(getString(R.string.Server) + "/upload/IHOUSE/" + profile.getString("HC01") + "/" + profile.getString("HC03") + "/m6/" + photo);
				staffImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				staffImageView.setImageResource(R.drawable.plus);
				staffImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		} catch (JSONException e) {
			Log.e("Staff", result_str, e);
		}
	}

	/** Posts the form (the credentials and any fields) to the endpoint string given. */
	@SuppressLint("StaticFieldLeak")
	public class StaffNetwork extends AsyncTask<String, String, String> {
		private final int endpoint;
		private HashMap<String, String> mData = null;

		public StaffNetwork(int endpoint, HashMap<String, String> data) {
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
				Toast.makeText(RealtyStaffActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyStaffActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else if (endpoint == R.string.Realty_Base_Data) {
				showStaff(result_str);
			} else if (result_str.equals("1")) {
				// The profile screen loads again on this result and shows the new name.
				Toast.makeText(RealtyStaffActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Log.e("Staff", result_str);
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
