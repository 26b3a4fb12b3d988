package com.jalririo.taipingshan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.RealtyMainFragment;

/**
 * The home screen after a login: hosts RealtyMainFragment, whose buttons start their screens from
 * here. The options menu opens the settings or logs out.
 */
public class RealtyMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RealtyMainFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_realty_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings: {
                Intent intent = new Intent();
                intent.setClass(RealtyMainActivity.this, SettingActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.action_logout: {
                // Without a stored member MainActivity shows the login form and logs in no more by itself.
                getSharedPreferences("login_member", Context.MODE_PRIVATE).edit().clear().commit();
                Intent intent = new Intent();
                intent.setClass(RealtyMainActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
