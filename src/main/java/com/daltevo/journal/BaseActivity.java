package com.daltevo.journal;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens: an AppCompatActivity, so each gets the support action bar and
 * the support fragment manager.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
