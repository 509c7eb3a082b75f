package com.jaldenia.ramboosterpro;

/**
 * The report screen, opened from the battery screen's Report menu items. The first commit
 * says nothing of what it shows: it is a plain screen with its title from the manifest.
 */
public class ReportActivity extends android.support.v7.app.c {
}
