/*
 * Runs the app as a device would, for a look by hand. It posts a sticky battery broadcast built
 * from -D system properties, then resolves and opens the manifest's launcher screen with the
 * launcher intent. After about seven seconds of both real and looper time, it prints the action
 * bar title and each text view that has an id, and draws the window to target/screen.png. Native
 * graphics mode is what lets that drawing hold real pixels.
 */
package com.jaldenia.ramboosterpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the device's part (the sticky battery broadcast, from -D properties), opens the
 * manifest's launcher screen as Android does, runs it for about 7 s, prints its texts and writes
 * the window to target/screen.png. Not part of the plain test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Expects usb, ac, wireless or none; any other value sends plug 0, yet since it is not
		// none the status still defaults to charging.
		String plugged = System.getProperty("plugged", "none");
		// Defaults are level 80 of 100, temperature 300 tenths (30.0 °C) and voltage 4000 mV; the
		// status defaults to discharging only for plugged=none.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 80))
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged.equals("usb")
						? BatteryManager.BATTERY_PLUGGED_USB : plugged.equals("ac")
						? BatteryManager.BATTERY_PLUGGED_AC : plugged.equals("wireless")
						? BatteryManager.BATTERY_PLUGGED_WIRELESS : 0)
				.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status",
						plugged.equals("none") ? BatteryManager.BATTERY_STATUS_DISCHARGING
								: BatteryManager.BATTERY_STATUS_CHARGING))
				.putExtra(BatteryManager.EXTRA_HEALTH,
						Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD))
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 300))
				.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4000))
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"))
				.putExtra(BatteryManager.EXTRA_PRESENT, true));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes whatever activity the manifest marks as launcher; asSubclass throws if it does not
		// extend AppCompatActivity.
		String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
		AppCompatActivity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(AppCompatActivity.class), launch).setup().get();
		// Each idleFor advances the looper clock by 5 ms while the sleep lets 5 ms of real time
		// pass, so both delayed posts and work on other threads move on.
		for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			Thread.sleep(5);
		}

		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		print(activity.findViewById(android.R.id.content));
		View window = activity.getWindow().getDecorView();
		// Sized from the decor view's layout; createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
	}

	private static void print(View view) {
		// Prints text views with an id by their resource entry name, walks view groups depth-first
		// and ignores other views.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
