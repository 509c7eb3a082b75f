package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The language screen, opened from the battery screen's Language menu item.
 * It is a plain screen with its title from the manifest.
 */
public class LocaleActivity extends AppCompatActivity {
}
