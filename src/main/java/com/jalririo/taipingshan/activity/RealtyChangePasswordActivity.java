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
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.tools.Utils;

import java.util.HashMap;

/**
 * Changes the password: the MD5 of the old one typed is sent as USERPASSWORD, so the server's "0"
 * means a wrong old password; on "1" the saved member keeps the MD5 of the new one, which later
 * calls and the auto-login send.
 */
public class RealtyChangePasswordActivity extends AppCompatActivity {

	EditText oldPasswordEdit, newPasswordEdit, repeatPasswordEdit;
	Button changeButton;
	String newEncryption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realty_change_password);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("修改密碼");

		oldPasswordEdit = findViewById(R.id.oldPasswordEdit);
		newPasswordEdit = findViewById(R.id.newPasswordEdit);
		repeatPasswordEdit = findViewById(R.id.repeatPasswordEdit);
		changeButton = findViewById(R.id.changeButton);

		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				if (oldPassword.equals("") || newPassword.equals("") || repeatPasswordEdit.getText().toString().equals("")) {
					Toast.makeText(RealtyChangePasswordActivity.this, "密碼欄位不可留空。", Toast.LENGTH_LONG).show();
				} else if (!newPassword.equals(repeatPasswordEdit.getText().toString())) {
					Toast.makeText(RealtyChangePasswordActivity.this, "兩次輸入的新密碼不一致。", Toast.LENGTH_LONG).show();
				} else {
					newEncryption = Utils.MD5(newPassword);
					HashMap<String, String> params = new HashMap<>();
					params.put("USERID", MemberPost.member(RealtyChangePasswordActivity.this).getUserID());
					params.put("USERPASSWORD", Utils.MD5(oldPassword));
					params.put("NEWPASSWORD", newEncryption);
					new ChangePasswordNetwork(R.string.Realty_Change_Password, params).execute();
				}
			}
		});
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
	public class ChangePasswordNetwork extends MemberPost.Task {
		public ChangePasswordNetwork(int endpoint, HashMap<String, String> data) {
			super(RealtyChangePasswordActivity.this, endpoint, data);
		}

		protected void onPostExecute(String result_str) {
			if (result_str.equals("0")) {
				Toast.makeText(RealtyChangePasswordActivity.this, "舊密碼錯誤", Toast.LENGTH_LONG).show();
				oldPasswordEdit.setText("");
			} else if (result_str.equals("9")) {
				Toast.makeText(RealtyChangePasswordActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
				finish();
			} else if (result_str.equals("1")) {
				OfficialMember member = MemberPost.member(RealtyChangePasswordActivity.this);
				member.setUserEncryption(newEncryption);
				getSharedPreferences("login_member", MODE_PRIVATE).edit()
						.putString("data", OfficialMember.memberEncryptAES(member.gsonOutput()))
						.commit();
				Toast.makeText(RealtyChangePasswordActivity.this, "密碼修改完成", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(RealtyChangePasswordActivity.this, "非預期錯誤，請稍後再試", Toast.LENGTH_LONG).show();
				Log.e("ChangePassword", result_str);
			}
		}
	}
}
