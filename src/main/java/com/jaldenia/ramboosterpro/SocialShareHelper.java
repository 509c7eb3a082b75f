package com.jaldenia.ramboosterpro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Hands the app on to WhatsApp, Facebook or the store, from the battery screen's menu. */
public class SocialShareHelper {

	public static void shareOnWhatsApp(Activity activity) {
		share(activity, "com.whatsapp");
	}

	public static void shareOnFacebook(Activity activity) {
		share(activity, "com.facebook.katana");
	}

	public static void rateApp(Activity activity) {
		start(activity, new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	// Sends the share text and the app's store link to the given app as plain text.
	private static void share(Activity activity, String targetPackage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(targetPackage);
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareText)
				+ "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		start(activity, intent);
	}

	// Where no installed app takes the intent, a toast says so.
	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException err) {
			Toast.makeText(activity, R.string.noApp, Toast.LENGTH_SHORT).show();
		}
	}
}
