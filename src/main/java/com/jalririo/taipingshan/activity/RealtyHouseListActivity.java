package com.jalririo.taipingshan.activity;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyHouseListActivity extends AppCompatActivity {
}
