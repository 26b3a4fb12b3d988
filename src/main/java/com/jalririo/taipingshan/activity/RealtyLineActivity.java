package com.jalririo.taipingshan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.MemberPost;

import java.util.HashMap;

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
				HashMap<String, String> params = MemberPost.credentials(RealtyLineActivity.this);
				params.put("HC205", lineIdEdit.getText().toString());
				new LineNetwork(R.string.Realty_Base_Data_Edit, params).execute();
			}
		});

		new LineNetwork(R.string.Realty_Base_Data, MemberPost.credentials(this)).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Posts the form (the credentials and any fields) to the endpoint string given. */
	@SuppressLint("StaticFieldLeak")
	public class LineNetwork extends MemberPost.Task {
		public LineNetwork(int endpoint, HashMap<String, String> data) {
			super(RealtyLineActivity.this, endpoint, data);
		}

		protected void onPostExecute(String result_str) {
			if (MemberPost.refused(RealtyLineActivity.this, result_str)) {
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
				Toast.makeText(RealtyLineActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
				Log.e("Line", result_str);
			}
		}
	}
}
