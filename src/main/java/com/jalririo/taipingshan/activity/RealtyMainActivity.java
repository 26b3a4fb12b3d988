package com.jalririo.taipingshan.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen after a login.
 */
public class RealtyMainActivity extends AppCompatActivity {
}
