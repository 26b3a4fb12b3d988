package com.jalririo.taipingshan.activity;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyRentObjectEditCrucialActivity extends AppCompatActivity {

    public class RentDeleteNetwork extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }
}
