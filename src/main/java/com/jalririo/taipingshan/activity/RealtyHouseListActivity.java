package com.jalririo.taipingshan.activity;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyHouseListActivity extends AppCompatActivity {

    public class RealtyHouseListUpDownNetwork extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }
}
