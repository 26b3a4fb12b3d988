/*
 * Edits the secondary details of one house listing, named by the four keys A1 to A4, against a
 * remote server. On create it posts the stored login to fetch the record, copies the first JSON
 * object's HD values into string fields, fills the text boxes, spinner and check boxes, and hooks
 * listeners that write each change back into those fields. Those string fields are the shared
 * state: each stop after a good load sends them in a save request, and the delete task posts the
 * same login to remove the listing. The screen closes through setResult codes, most with the four
 * keys attached.
 */
package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.jalririo.taipingshan.tools.ObjectAutoSaveCompleteModel;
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
import org.json.JSONObject;

/**
 * Runs three kinds of background request (fetch, save, delete), each an inner AsyncTask that reads
 * the activity's fields directly.
 */
public class RealtyHouseObjectEditOtherActivity extends AppCompatActivity {
	/**
	 * Working copies of the listing's values as the server's strings: check-box fields hold "Y" or
	 * "", buildFace holds the spinner position plus one as text. A1 to A4 name the listing and go
	 * unencoded into every request URL.
	 */
	String A1, A2, A3, A4, floorGround, faceRoad, depth, parking, parkingWay, wide, buildFace, metro, train, superMarket, hospital, park, nightMarket,
			school, police, bank, departmentStore, market, feature;

	EditText floorGroundEdit, faceRoadEdit, wideEdit, depthEdit, parkingEdit, featureEdit;
	CheckBox parkingCheck, metroCheck, trainCheck, superMarketCheck, hospitalCheck, parkCheck, nightMarketCheck,
			schoolCheck, policeCheck, bankCheck, departmentStoreCheck, marketCheck;
	Spinner buildFaceSpinner;

	Button nextButton, prevButton;
	/**
	 * The three section labels are looked up and wired only in the fetch task's onPostExecute, so
	 * they do nothing before the reply arrives.
	 */
	Button crucialText, baseText, imageText, deleteButton;

	public FragmentManager fragmentManager;

	Intent intentCome;
	Bundle bundleCome;
	/**
	 * The record last parsed from the fetch reply.
	 */
	JSONObject object;
	/**
	 * True only after the fetch reply has been parsed and shown, and set back to false after a
	 * delete; onStop checks it before saving.
	 */
	boolean loaded;

	@Override
	protected void onStop() {
		super.onStop();
		// Autosave: every stop posts the edits, once the record has loaded (else the fields hold
		// no record). HD07 (feature) goes in the POST body with the login fields, while the other
		// fields travel in the URL built by setURL.
		if (!loaded)
			return;
		// getMemberParams returns a new map on each call, so adding HD07 here does not carry into
		// any other request.
		HashMap<String, String> params = getMemberParams();
		try {
			params.put("HD07",
					URLEncoder.encode(feature, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		listSave(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_edit_house_other);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		restoreActionBar();

		fragmentManager = getSupportFragmentManager();

		intentCome = getIntent();
		bundleCome = intentCome.getExtras();
		// Keys "01" to "04" carry A1 to A4, and a missing key reads as "". The launching intent
		// must carry extras, because getExtras is used without a null check.
		A1 = bundleCome.getString("01", "");
		A2 = bundleCome.getString("02", "");
		A3 = bundleCome.getString("03", "");
		A4 = bundleCome.getString("04", "");

		floorGroundEdit = this.findViewById(R.id.floorGroundEdit);
		faceRoadEdit = this.findViewById(R.id.faceRoadEdit);
		wideEdit = this.findViewById(R.id.wideEdit);
		depthEdit = this.findViewById(R.id.depthEdit);
		parkingEdit = this.findViewById(R.id.parkingEdit);
		parkingCheck = this.findViewById(R.id.parkingCheck);
		metroCheck = this.findViewById(R.id.metroCheck);
		trainCheck = this.findViewById(R.id.trainCheck);
		superMarketCheck = this.findViewById(R.id.superMarketCheck);
		hospitalCheck = this.findViewById(R.id.hospitalCheck);
		parkCheck = this.findViewById(R.id.parkCheck);
		nightMarketCheck = this.findViewById(R.id.nightMarketCheck);
		schoolCheck = this.findViewById(R.id.schoolCheck);
		policeCheck = this.findViewById(R.id.policeCheck);
		bankCheck = this.findViewById(R.id.bankCheck);
		departmentStoreCheck = this.findViewById(R.id.departmentStoreCheck);
		marketCheck = this.findViewById(R.id.marketCheck);
		buildFaceSpinner = this.findViewById(R.id.buildFaceSpinner);
		featureEdit = this.findViewById(R.id.feature);
		deleteButton = this.findViewById(R.id.deleteButton);

		// Only with all four keys set are the buttons wired and the record fetched; otherwise
		// loaded stays false and onStop saves nothing.
		if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
			// previous next button
			prevButton = findViewById(R.id.prevButton);
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("01", A1);
					bundle.putString("02", A2);
					bundle.putString("03", A3);
					bundle.putString("04", A4);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// Result 97 is the same code the baseText label returns, and the four keys go
					// back to the caller with it.
					setResult(97, intent);
					overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
					finish();
				}
			});

			nextButton = findViewById(R.id.nextButton);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result 0 with no data, the same as the done and home menu items give.
					setResult(0);
					finish();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// needWait is paired with the complete call at the end of
					// HouseDeleteNetwork.onPostExecute, which runs for every reply.
					ObjectAutoSaveCompleteModel.getInstance().needWait();
					SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
					HashMap<String, String> params = new HashMap<>();
					// This is the same credential lookup as getMemberParams: the stored "data"
					// string is decrypted and parsed into an OfficialMember.
					OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
					params.put("USERID", officialMember.getUserID());
					params.put("USERPASSWORD", officialMember.getUserEncryption());
					// the dialog fragment runs the delete task once the user confirms
					ObjectDeleteWarningDialogFragment fragment = ObjectDeleteWarningDialogFragment.newInstance(new HouseDeleteNetwork(params));
					// Back presses and outside taps cannot dismiss the warning, so the user must
					// answer it.
					fragment.setCancelable(false);
					fragment.show(getSupportFragmentManager(), "dialog");
				}
			});

			// The fetch is asynchronous. Until its onPostExecute runs, the value fields are null
			// and loaded is false.
			listRefresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Done and the home arrow both close with result 0 and no data.
			case R.id.action_done:
			case android.R.id.home: {
				setResult(0);
				finish();
				return true;
			}
			// An item id matched by its literal value closes with result 90.
			case 3248144: {
				setResult(90);
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after setSupportActionBar in onCreate, so the action bar it configures is the
	 * toolbar.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("房屋物件");
	}

	/**
	 * Reads the encrypted member record from the "login_member" preferences, decrypts and parses
	 * it, and returns a new map holding only USERID and USERPASSWORD, which each request sends in
	 * its POST body.
	 */
	private HashMap<String, String> getMemberParams() {
		SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<>();
		OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
		params.put("USERID", officialMember.getUserID());
		params.put("USERPASSWORD", officialMember.getUserEncryption());
		return params;
	}

	private void listRefresh() {
		HashMap<String, String> params = getMemberParams();
		// Starts the fetch; in this class only onCreate calls listRefresh.
		new HouseObjectGetNetwork(params).execute();
	}

	private void listSave(HashMap<String, String> params) {
		// Each call starts a new task, so repeated stops can send overlapping saves.
		new HouseObjectEditNetwork(params).execute();
	}

	/**
	 * Copies the record's HD keys into the fields. getString throws JSONException for a missing
	 * key, so a partial record stops part way and the caller's catch then resets every field with
	 * initObjectValue.
	 */
	private void setObjectValue(JSONObject object) throws JSONException {
		floorGround = object.getString("HD22");
		faceRoad = object.getString("HD66");
		wide = object.getString("HD67");
		depth = object.getString("HD68");
		buildFace = object.getString("HD14");
		parking = object.getString("HD20");
		parkingWay = object.getString("HD99");

		metro = object.getString("HD86");

		train = object.getString("HD137");
		superMarket = object.getString("HD136");
		hospital = object.getString("HD140");
		park = object.getString("HD141");
		nightMarket = object.getString("HD142");
		school = object.getString("HD138");
		police = object.getString("HD143");
		bank = object.getString("HD145");
		departmentStore = object.getString("HD144");
		market = object.getString("HD139");

		feature = object.getString("HD07");
	}

	/**
	 * Defaults used when the server reply can't be parsed. buildFace "9" is the last spinner
	 * entry. This path never calls displayObjectValue, so the widgets stay unfilled and unwired,
	 * and loaded stays false, so onStop does not save these values.
	 */
	private void initObjectValue() {
		floorGround = "";
		faceRoad = "0";
		wide = "0";
		depth = "0";
		buildFace = "9";
		parking = "";
		parkingWay = "";
		metro = "";
		train = "";
		superMarket = "";
		hospital = "";
		park = "";
		nightMarket = "";
		school = "";
		police = "";
		bank = "";
		departmentStore = "";
		market = "";
		feature = "";
	}

	/**
	 * For text boxes and check boxes, the value is set before the listener is attached, so the
	 * initial fill runs no listener. From then on each edit updates the field that onStop and
	 * setURL send.
	 */
	private void displayObjectValue() {
		floorGroundEdit.setText(floorGround);
		floorGroundEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The box is read again here, so the field always holds its full current text.
				floorGround = floorGroundEdit.getText().toString();
			}
		});

		faceRoadEdit.setText(faceRoad);
		faceRoadEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				faceRoad = faceRoadEdit.getText().toString();
			}

		});

		wideEdit.setText(wide);
		wideEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wide = wideEdit.getText().toString();
			}
		});
		depthEdit.setText(depth);
		depthEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				depth = depthEdit.getText().toString();
			}
		});
		String[] items = {"座西朝東", "座西北朝東南", "座北朝南", "座東北朝西南", "座東朝西", "座東南朝西北", "座南朝北", "座西南朝東北", "空白"};
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_1, items);
		buildFaceSpinner.setAdapter(adapter);
		// Codes "1" to "9" map to positions 0 to 8. For example "3" selects index 2, and picking
		// index 2 later writes back "3".
		buildFaceSpinner.setSelection(Integer.valueOf(buildFace) - 1);
		buildFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The spinner also reports the initial selection after layout, which writes back
				// the same code.
				buildFace = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Only "Y" counts as checked. Any other value leaves the box clear and disables the
		// parking method box.
		if (parking.equals("Y")) {
			parkingCheck.setChecked(true);
		} else {
			parkingEdit.setEnabled(false);
		}
		parkingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					parking = "Y";
					parkingEdit.setEnabled(true);
				} else {
					// Unchecking clears both the flag and the method value and locks the box, so a
					// save sends empty HD20 and HD99; the box's visible text is left as it is.
					parking = "";
					parkingWay = "";
					parkingEdit.setEnabled(false);
				}
			}
		});
		parkingEdit.setText(parkingWay);
		parkingEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				parkingWay = parkingEdit.getText().toString();
			}
		});

		// Each amenity check box from here on follows one pattern: "Y" from the server checks it,
		// and toggling writes "Y" or "" to its field.
		if (metro.equals("Y")) {
			metroCheck.setChecked(true);
		}
		metroCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					metro = "Y";
				} else {
					metro = "";
				}
			}
		});

		if (train.equals("Y")) {
			trainCheck.setChecked(true);
		}
		trainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					train = "Y";
				} else {
					train = "";
				}
			}
		});

		if (superMarket.equals("Y")) {
			superMarketCheck.setChecked(true);
		}
		superMarketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					superMarket = "Y";
				} else {
					superMarket = "";
				}
			}
		});

		if (hospital.equals("Y")) {
			hospitalCheck.setChecked(true);
		}
		hospitalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					hospital = "Y";
				} else {
					hospital = "";
				}
			}
		});

		if (park.equals("Y")) {
			parkCheck.setChecked(true);
		}
		parkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					park = "Y";
				} else {
					park = "";
				}
			}
		});

		if (nightMarket.equals("Y")) {
			nightMarketCheck.setChecked(true);
		}
		nightMarketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					nightMarket = "Y";
				} else {
					nightMarket = "";
				}
			}
		});

		if (school.equals("Y")) {
			schoolCheck.setChecked(true);
		}
		schoolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					school = "Y";
				} else {
					school = "";
				}
			}
		});

		if (police.equals("Y")) {
			policeCheck.setChecked(true);
		}
		policeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					police = "Y";
				} else {
					police = "";
				}
			}
		});

		if (bank.equals("Y")) {
			bankCheck.setChecked(true);
		}
		bankCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					bank = "Y";
				} else {
					bank = "";
				}
			}
		});

		if (departmentStore.equals("Y")) {
			departmentStoreCheck.setChecked(true);
		}
		departmentStoreCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					departmentStore = "Y";
				} else {
					departmentStore = "";
				}
			}
		});

		if (market.equals("Y")) {
			marketCheck.setChecked(true);
		}
		marketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					market = "Y";
				} else {
					market = "";
				}
			}
		});

		// feature is the one value sent in the POST body by onStop rather than in the save URL.
		featureEdit.setText(feature);
		featureEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				feature = featureEdit.getText().toString();
			}
		});
	}

	/**
	 * Fetches the record. It posts the login as a form body to the raw-object endpoint with
	 * type=HD and the four keys in the query, and shows a non-cancelable wait dialog until the
	 * reply is handled.
	 */
	@SuppressLint("StaticFieldLeak")
	public class HouseObjectGetNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData = null;

		public HouseObjectGetNetwork(HashMap<String, String> data) {
			mData = data;
		}

		private Dialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new Dialog(RealtyHouseObjectEditOtherActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}

		protected String doInBackground(String... params) {
			String result = "";
			try {
				URL url = new URL(getResources().getString(R.string.Server_URL) +
						getResources().getString(R.string.Realty_Object_Raw)+
						"?type=HD&A1="+A1+"&A2="+A2+"&A3="+A3+"&A4="+A4);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 15 seconds for connect and for read; a timeout throws into the catch and the
				// task returns "".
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

				int responseCode = conn.getResponseCode();

				// Any status other than 200 leaves result empty, which later fails JSON parsing
				// and falls back to the defaults.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					// Lines are joined without separators, so line breaks in the reply are
					// dropped.
					while ((line = br.readLine()) != null) {
						result += line;
					}
					br.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.e("MYAPA", result, e);
			}

			return result;
		}

		protected void onPostExecute(String result_str) {
			crucialText = findViewById(R.id.crucialText);
			baseText = findViewById(R.id.baseText);
			imageText = findViewById(R.id.imageText);
			// Shared by the three section labels. Each label id maps to a result code (99 crucial,
			// 97 base, 98 image), and the listener returns the keys and closes the screen. An id
			// not in the switch keeps result 0.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int result = 0;
					switch (view.getId()) {
						case R.id.otherText:
							result = 96;
							break;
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
							Log.e("dvt55", "RentObjectEditLabelError");
							break;
					}
					Bundle bundle = new Bundle();
					bundle.putString("01", A1);
					bundle.putString("02", A2);
					bundle.putString("03", A3);
					bundle.putString("04", A4);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(result, intent);
					overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
					finish();
				}
			};
			// The labels are wired before the reply is checked, so they work even when parsing
			// fails.
			crucialText.setOnClickListener(onClickListener);
			baseText.setOnClickListener(onClickListener);
			imageText.setOnClickListener(onClickListener);
			// The server's "0" and "9" status replies close the screen. loaded is still false, so
			// onStop sends nothing.
			if (result_str.equals("0")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					// Only the first element of the array is used. An empty reply or non-array
					// text throws JSONException and falls to initObjectValue.
					JSONArray array = new JSONArray(result_str);
					object = array.getJSONObject(0);
					setObjectValue(object);
					displayObjectValue();
					loaded = true;
				} catch (JSONException e) {
					initObjectValue();
					e.printStackTrace();
					Log.e("ee3", result_str);
				}
			}

			// Runs on every path, including after finish.
			dialog.dismiss();
		}

		/**
		 * Builds an application/x-www-form-urlencoded body: each key and value is URL-encoded in
		 * UTF-8, and pairs are joined by "&" in HashMap order. For example {USERID="a b"} gives
		 * "USERID=a+b".
		 */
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

	@SuppressLint("StaticFieldLeak")
	public class HouseObjectEditNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData = null;

		public HouseObjectEditNetwork(HashMap<String, String> data) {
			mData = data;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String result = "";
			try {
				// setURL runs here on the background thread and reads the fields as they stand at
				// that moment.
				URL url = new URL(setURL());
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

				int responseCode = conn.getResponseCode();

				// As in the fetch, a non-200 status or an exception returns "", which
				// onPostExecute treats as a failed save.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						result += line;
					}
					br.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.e("MYAPA", result, e);
			}

			return result;
		}

		/**
		 * "1" means saved. "0" and "9" close the screen as in the load. Any other reply, such as
		 * "" after a failed request, shows the failure toast.
		 */
		protected void onPostExecute(String result_str) {
			if (result_str.equals("0")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("1")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
				Log.e("sdwwt", result_str);
			}
		}

		/**
		 * Same form encoding as the fetch task's builder.
		 */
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

		/**
		 * Builds the save URL: service=5, the four keys, then each HD field. For example wide "3
		 * 5" is sent as HD67=3+5, while buildFace "3" is appended as it is.
		 */
		private String setURL() {
			String _url = getResources().getString(R.string.Server_URL) +
					getResources().getString(R.string.Realty_House_Object_Edit) + "?" +
					"service="+5;
			_url += "&A1="+A1;
			_url += "&A2="+A2;
			_url += "&A3="+A3;
			_url += "&A4="+A4;
			try {
				// The typed values (HD22, HD66, HD67, HD68, HD99) are passed through URLEncoder.
				// The others are codes and appended exactly as held.
				_url += "&HD22="+URLEncoder.encode(floorGround,"UTF-8");
				_url += "&HD66="+URLEncoder.encode(faceRoad,"UTF-8");
				_url += "&HD67="+URLEncoder.encode(wide,"UTF-8");
				_url += "&HD68="+URLEncoder.encode(depth,"UTF-8");
				_url += "&HD14="+buildFace;
				_url += "&HD20="+parking;
				_url += "&HD99="+URLEncoder.encode(parkingWay,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			_url += "&HD86="+metro;
			_url += "&HD137="+train;
			_url += "&HD136="+superMarket;
			_url += "&HD140="+hospital;
			_url += "&HD141="+park;
			_url += "&HD142="+nightMarket;
			_url += "&HD138="+school;
			_url += "&HD143="+police;
			_url += "&HD145="+bank;
			_url += "&HD144="+departmentStore;
			_url += "&HD139="+market;
			return _url;
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class HouseDeleteNetwork extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData = null;

		public HouseDeleteNetwork(HashMap<String, String> data) {
			mData = data;
		}

		private Dialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new Dialog(RealtyHouseObjectEditOtherActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}

		protected String doInBackground(String... params) {
			String result = "";
			try {
				// As in the fetch, the keys go into the query unencoded.
				URL url = new URL(
						getResources().getString(R.string.Server_URL)+
								getResources().getString(R.string.Realty_Objects_up_down)+
								"?service="+2+"&type=HD"+"&A1="+A1+"&A2="+A2+"&A3="+A3+"&A4="+A4
				);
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

				int responseCode = conn.getResponseCode();

				// A non-200 status or an exception returns "", the failure case in onPostExecute.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						result += line;
					}
					br.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.e("MYAPA", result, e);
			}

			return result;
		}

		protected void onPostExecute(String result_str) {
			// Unlike the fetch and save tasks, a "0" or "9" reply here keeps the screen open.
			if (result_str.equals("0")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
			} else if (result_str.equals("")) {
				// A failed request: the listing is still there, so the screen stays open.
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, "刪除失敗，請稍後再試", Toast.LENGTH_LONG).show();
			} else {
				// Any other reply counts as done. The raw reply is shown and the screen closes
				// with result 0; the record is gone, so onStop saves nothing.
				Toast.makeText(RealtyHouseObjectEditOtherActivity.this, result_str, Toast.LENGTH_LONG).show();
				loaded = false;
				setResult(0);
				finish();
			}

			dialog.dismiss();

			// Ends the wait started by needWait in the delete button handler, whatever the reply.
			ObjectAutoSaveCompleteModel.getInstance().complete();
		}

		/**
		 * Same form encoding as the other two tasks' builders.
		 */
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
