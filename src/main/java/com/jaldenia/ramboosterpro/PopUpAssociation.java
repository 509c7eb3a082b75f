package com.jaldenia.ramboosterpro;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that opens after a boost's wait dialog.
 * It is a plain screen with its title from the manifest.
 */
public class PopUpAssociation extends AppCompatActivity {
}
