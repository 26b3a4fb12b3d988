/*
 * Shows and edits one staff member's name and photo from the logged-in member's profile. onCreate
 * works out the two profile keys from the staff number, wires the photo frame and save button, and
 * starts a profile load. Every request is a StaffNetwork, and its onPostExecute branches on the
 * endpoint: a load goes to showStaff, which fills the views, and an edit either closes the screen
 * on success or reports failure. The fields photo and loaded carry state from showStaff to the
 * photo click and to later reloads.
 */
package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.jalririo.taipingshan.tools.MemberPost;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One staff member of the profile, "staffNumber" n (1..10): the name in HC(20+2n) and the photo in
 * HC(19+2n), as RealtyStaffListFragment reads it. The photo goes through ImageUploadActivity
 * (type 2); the name is saved with Realty_Base_Data_Edit.
 */
public class RealtyStaffActivity extends AppCompatActivity {

	/**
	 * Defaults to 1 when the caller passes no "staffNumber" extra.
	 */
	int staffNumber;
	String nameKey, photoKey;
	/**
	 * Photo file name from the latest load; empty means no photo, which picks both the placeholder
	 * image and the "noImg" extra.
	 */
	String photo = "";
	/**
	 * Set by the first showStaff, so later reloads leave the name field alone.
	 */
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
		// Example: staffNumber 3 gives nameKey "HC26" and photoKey "HC25"; the default 1 gives
		// "HC22" and "HC21".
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
					// Re-encoded at quality 100 so the upload screen gets the displayed bitmap as
					// bytes.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					intent.putExtra("image", stream.toByteArray());
				}
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the credentials and this one name field are posted; no other profile field
				// is sent.
				HashMap<String, String> params = MemberPost.credentials(RealtyStaffActivity.this);
				params.put(nameKey, staffNameEdit.getText().toString());
				new StaffNetwork(R.string.Realty_Base_Data_Edit, params).execute();
			}
		});

		// First load; its reply reaches showStaff through onPostExecute.
		new StaffNetwork(R.string.Realty_Base_Data, MemberPost.credentials(this)).execute();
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
		// The result code is not checked, so the profile reloads even when the upload screen is
		// cancelled.
		if (requestCode == 0)
			new StaffNetwork(R.string.Realty_Base_Data, MemberPost.credentials(this)).execute();
	}

	private void showStaff(String result_str) {
		try {
			// The reply must be a JSON array whose first element is the profile; a parse error or
			// missing key is logged and leaves the views as they were.
			JSONObject profile = new JSONArray(result_str).getJSONObject(0);
			// The reload after an upload keeps a name being typed.
			if (!loaded)
				staffNameEdit.setText(profile.getString(nameKey));
			loaded = true;
			photo = profile.getString(photoKey);
			if (!photo.equals("")) {
				// The photo URL is built from the profile's HC01 and HC03 values, the "m6" folder
				// and the file name.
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
	public class StaffNetwork extends MemberPost.Task {
		public StaffNetwork(int endpoint, HashMap<String, String> data) {
			super(RealtyStaffActivity.this, endpoint, data);
		}

		protected void onPostExecute(String result_str) {
			// A refused reply closes this screen whatever the endpoint.
			if (MemberPost.refused(RealtyStaffActivity.this, result_str)) {
				finish();
			} else if (endpoint == R.string.Realty_Base_Data) {
				showStaff(result_str);
			} else if (result_str.equals("1")) {
				// The profile screen loads again on this result and shows the new name.
				Toast.makeText(RealtyStaffActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(RealtyStaffActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
				Log.e("Staff", result_str);
			}
		}
	}
}
