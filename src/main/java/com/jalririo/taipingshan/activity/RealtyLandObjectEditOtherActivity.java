package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;
import com.jalririo.taipingshan.tools.MemberPost;
import com.jalririo.taipingshan.tools.ObjectAutoSaveCompleteModel;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The land listing's "other" page: road frontage, width, depth, facing, what is nearby and a
 * feature text. Like the house page: tabs and prev return the code of the page to open, next and
 * done return 0, every stop after the load autosaves (Realty_Land_Object_Edit service=5) and delete
 * asks first.
 */
public class RealtyLandObjectEditOtherActivity extends AppCompatActivity {
	// Nearby places: HF keys in the order of their check boxes.
	static final String[] AROUND_KEYS = {"HF86", "HF137", "HF136", "HF140", "HF141", "HF142", "HF138", "HF143", "HF145", "HF144", "HF139"};
	static final int[] AROUND_CHECKS = {R.id.metroCheck, R.id.trainCheck, R.id.superMarketCheck, R.id.hospitalCheck, R.id.parkCheck,
			R.id.nightMarketCheck, R.id.schoolCheck, R.id.policeCheck, R.id.bankCheck, R.id.departmentStoreCheck, R.id.marketCheck};

	String A1, A2, A3, A4, faceRoad, wide, depth, buildFace, feature;
	// "Y" checked, "" not, by key
	HashMap<String, String> around;

	EditText faceRoadEdit, wideEdit, depthEdit, featureEdit;
	Spinner buildFaceSpinner;

	Button nextButton, prevButton;
	Button crucialText, baseText, imageText, deleteButton;

	public FragmentManager fragmentManager;

	Intent intentCome;
	Bundle bundleCome;
	JSONObject object;
	// Set once the record is shown; until then, and after a delete, there is nothing to save.
	boolean loaded;

	@Override
	protected void onStop() {
		super.onStop();
		// Autosave: every stop posts the edits of a loaded record.
		if (loaded)
			listSave(getMemberParams());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_edit_land_other);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		restoreActionBar();

		fragmentManager = getSupportFragmentManager();

		intentCome = getIntent();
		bundleCome = intentCome.getExtras();
		A1 = bundleCome.getString("01", "");
		A2 = bundleCome.getString("02", "");
		A3 = bundleCome.getString("03", "");
		A4 = bundleCome.getString("04", "");

		faceRoadEdit = this.findViewById(R.id.faceRoadEdit);
		wideEdit = this.findViewById(R.id.wideEdit);
		depthEdit = this.findViewById(R.id.depthEdit);
		buildFaceSpinner = this.findViewById(R.id.buildFaceSpinner);
		featureEdit = this.findViewById(R.id.feature);
		deleteButton = this.findViewById(R.id.deleteButton);

		// Navigation, delete and the load need all four keys.
		if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
			prevButton = findViewById(R.id.prevButton);
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(97, keysIntent());
					overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
					finish();
				}
			});

			nextButton = findViewById(R.id.nextButton);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(0);
					finish();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Paired with complete() in LandDeleteNetwork.onPostExecute.
					ObjectAutoSaveCompleteModel.getInstance().needWait();
					ObjectDeleteWarningDialogFragment fragment = ObjectDeleteWarningDialogFragment.newInstance(new LandDeleteNetwork(getMemberParams()));
					fragment.setCancelable(false);
					fragment.show(getSupportFragmentManager(), "dialog");
				}
			});

			listRefresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_done:
			case android.R.id.home: {
				setResult(0);
				finish();
				return true;
			}
			case R.id.action_prev: {
				setResult(90);
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("土地物件");
	}

	private Intent keysIntent() {
		Bundle bundle = new Bundle();
		bundle.putString("01", A1);
		bundle.putString("02", A2);
		bundle.putString("03", A3);
		bundle.putString("04", A4);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		return intent;
	}

	private HashMap<String, String> getMemberParams() {
		SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<>();
		OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
		params.put("USERID", officialMember.getUserID());
		params.put("USERPASSWORD", officialMember.getUserEncryption());
		return params;
	}

	private void listRefresh() {
		new LandObjectGetNetwork(getMemberParams()).execute();
	}

	private void listSave(HashMap<String, String> params) {
		new LandObjectEditNetwork(params).execute();
	}

	private void setObjectValue(JSONObject object) throws JSONException {
		faceRoad = object.getString("HF66");
		wide = object.getString("HF67");
		depth = object.getString("HF68");
		buildFace = object.getString("HF22");
		around = new HashMap<>();
		for (String key : AROUND_KEYS)
			around.put(key, object.getString(key));
		feature = object.getString("HF08");
	}

	private void initObjectValue() {
		faceRoad = "0";
		wide = "0";
		depth = "0";
		buildFace = "9";
		around = new HashMap<>();
		for (String key : AROUND_KEYS)
			around.put(key, "");
		feature = "";
	}

	/** Each widget is filled before its listener is attached. */
	private void displayObjectValue() {
		faceRoadEdit.setText(faceRoad);
		faceRoadEdit.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				faceRoad = s.toString();
			}
		});
		wideEdit.setText(wide);
		wideEdit.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				wide = s.toString();
			}
		});
		depthEdit.setText(depth);
		depthEdit.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				depth = s.toString();
			}
		});

		// buildFace is the 1-based position in this list; "9" is 空白.
		String[] items = {"座西朝東", "座西北朝東南", "座北朝南", "座東北朝西南", "座東朝西", "座東南朝西北", "座南朝北", "座西南朝東北", "空白"};
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_1, items);
		buildFaceSpinner.setAdapter(adapter);
		buildFaceSpinner.setSelection(Integer.valueOf(buildFace) - 1);
		buildFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				buildFace = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		for (int i = 0; i < AROUND_KEYS.length; i++) {
			final String key = AROUND_KEYS[i];
			CheckBox check = findViewById(AROUND_CHECKS[i]);
			check.setChecked(around.get(key).equals("Y"));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					around.put(key, isChecked ? "Y" : "");
				}
			});
		}

		featureEdit.setText(feature);
		featureEdit.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				feature = s.toString();
			}
		});
	}

	abstract static class Watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class LandObjectGetNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData;
		private Dialog dialog;

		public LandObjectGetNetwork(HashMap<String, String> data) {
			mData = data;
		}

		protected void onPreExecute() {
			dialog = MemberPost.showWaitDialog(RealtyLandObjectEditOtherActivity.this);
		}

		protected String doInBackground(String... params) {
			return MemberPost.post(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Object_Raw)
					+ "?type=HF&A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4, mData);
		}

		protected void onPostExecute(String result_str) {
			// The tabs get listeners once the load returns.
			crucialText = findViewById(R.id.crucialText);
			baseText = findViewById(R.id.baseText);
			imageText = findViewById(R.id.imageText);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int result = 0;
					switch (view.getId()) {
						case R.id.baseText:
							result = 97;
							break;
						case R.id.imageText:
							result = 98;
							break;
						case R.id.crucialText:
							result = 99;
							break;
						default:
							Log.e("dvt55", "LandObjectEditLabelError");
							break;
					}
					setResult(result, keysIntent());
					overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
					finish();
				}
			};
			crucialText.setOnClickListener(onClickListener);
			baseText.setOnClickListener(onClickListener);
			imageText.setOnClickListener(onClickListener);
			if (result_str.equals("0")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					JSONArray array = new JSONArray(result_str);
					object = array.getJSONObject(0);
					setObjectValue(object);
					displayObjectValue();
					loaded = true;
				} catch (JSONException e) {
					initObjectValue();
					Log.e("ee3", result_str, e);
				}
			}

			dialog.dismiss();
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class LandObjectEditNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData;

		public LandObjectEditNetwork(HashMap<String, String> data) {
			mData = data;
		}

		protected String doInBackground(String... params) {
			try {
				return MemberPost.post(setURL(), mData);
			} catch (Exception e) {
				Log.e("MYAPA", "save", e);
				return "";
			}
		}

		/** "1" means saved; "0" and "9" close the page; anything else ("" a failed request) shows the failure toast. */
		protected void onPostExecute(String result_str) {
			if (result_str.equals("0")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("1")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
				Log.e("sdwwt", result_str);
			}
		}

		private String setURL() throws UnsupportedEncodingException {
			String _url = getResources().getString(R.string.Server_URL) +
					getResources().getString(R.string.Realty_Land_Object_Edit) + "?service=5";
			_url += "&A1=" + A1;
			_url += "&A2=" + A2;
			_url += "&A3=" + A3;
			_url += "&A4=" + A4;
			_url += "&HF66=" + URLEncoder.encode(faceRoad, "UTF-8");
			_url += "&HF67=" + URLEncoder.encode(wide, "UTF-8");
			_url += "&HF68=" + URLEncoder.encode(depth, "UTF-8");
			_url += "&HF22=" + buildFace;
			for (String key : AROUND_KEYS)
				_url += "&" + key + "=" + around.get(key);
			_url += "&HF08=" + URLEncoder.encode(feature, "UTF-8");
			return _url;
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class LandDeleteNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData;
		private Dialog dialog;

		public LandDeleteNetwork(HashMap<String, String> data) {
			mData = data;
		}

		protected void onPreExecute() {
			dialog = MemberPost.showWaitDialog(RealtyLandObjectEditOtherActivity.this);
		}

		protected String doInBackground(String... params) {
			return MemberPost.post(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Objects_up_down)
					+ "?service=2&type=HF&A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4, mData);
		}

		protected void onPostExecute(String result_str) {
			if (result_str.equals("0")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
			} else if (result_str.equals("")) {
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, "刪除失敗，請稍後再試", Toast.LENGTH_LONG).show();
			} else {
				// The server's message, and the page closes with result 0; the record is gone, so
				// onStop saves nothing.
				Toast.makeText(RealtyLandObjectEditOtherActivity.this, result_str, Toast.LENGTH_LONG).show();
				loaded = false;
				setResult(0);
				finish();
			}

			dialog.dismiss();

			// Matches the needWait() made when the delete button was tapped.
			ObjectAutoSaveCompleteModel.getInstance().complete();
		}
	}
}
