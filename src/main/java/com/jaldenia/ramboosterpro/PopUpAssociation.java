package com.jaldenia.ramboosterpro;

/**
 * The screen that opens after a boost's wait dialog. The first commit
 * says nothing of what it shows: it is a plain screen with its title from the manifest.
 */
public class PopUpAssociation extends android.support.v7.app.c {
}
