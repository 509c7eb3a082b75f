package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The report screen, opened from the battery screen's Report menu items.
 * It is a plain screen with its title from the manifest.
 */
public class ReportActivity extends AppCompatActivity {
}
