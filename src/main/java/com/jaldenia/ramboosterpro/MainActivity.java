package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's main screen, which Back and Home on the battery screen return to.
 * It is a plain screen with its title from the manifest.
 */
public class MainActivity extends AppCompatActivity {
}
