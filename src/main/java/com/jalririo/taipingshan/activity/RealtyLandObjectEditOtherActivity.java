package com.jalririo.taipingshan.activity;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyLandObjectEditOtherActivity extends AppCompatActivity {

    public class LandDeleteNetwork extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }
}
