package com.jalririo.taipingshan.activity;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyLandObjectEditOtherActivity extends AppCompatActivity {
}
