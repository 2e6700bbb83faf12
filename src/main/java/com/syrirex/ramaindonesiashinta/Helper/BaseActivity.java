package com.syrirex.ramaindonesiashinta.Helper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens: an AppCompatActivity, so they get the support action bar,
 * the support fragment manager and AppCompat view inflation.
 */
public class BaseActivity extends AppCompatActivity {
}
