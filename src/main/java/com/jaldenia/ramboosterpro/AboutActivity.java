package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The about screen, opened from the battery screen's About menu item.
 * It is a plain screen with its title from the manifest.
 */
public class AboutActivity extends AppCompatActivity {
}
