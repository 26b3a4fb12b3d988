package com.jalririo.taipingshan.activity;

import androidx.appcompat.app.AppCompatActivity;

public class RealtyPointActivity extends AppCompatActivity {
}
