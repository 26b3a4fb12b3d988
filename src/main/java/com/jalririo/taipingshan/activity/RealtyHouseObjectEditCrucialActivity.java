package com.jalririo.taipingshan.activity;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyHouseObjectEditCrucialActivity extends AppCompatActivity {

    public class HouseDeleteNetwork extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }
}
