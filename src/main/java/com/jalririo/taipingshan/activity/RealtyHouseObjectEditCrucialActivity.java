package com.jalririo.taipingshan.activity;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyHouseObjectEditCrucialActivity extends AppCompatActivity {
}
