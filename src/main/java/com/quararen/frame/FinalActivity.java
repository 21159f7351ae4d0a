package com.quararen.frame;

import android.support.v7.app.AppCompatActivity;

/** Root of the framework's activities. */
public abstract class FinalActivity extends AppCompatActivity {
}
