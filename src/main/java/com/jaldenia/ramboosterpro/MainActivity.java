package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's main screen, which Back and Home on the battery screen return to. The first commit
 * says nothing of what it shows: it is a plain screen with its title from the manifest.
 */
public class MainActivity extends AppCompatActivity {
}
