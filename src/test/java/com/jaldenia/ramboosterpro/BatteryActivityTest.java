/*
 * Robolectric tests for the battery screen that drive it with ACTION_BATTERY_CHANGED broadcasts,
 * then check its views, dialogs, started intents, toasts and logs. The helpers build a broadcast
 * and either post it sticky before the screen is created (start) or send it plain to a running
 * screen (send). Both then idle the main looper so queued updates land. The run helper also waits
 * in real time for work on other threads. Packages installed into the shadow package manager give
 * the app counters and the boost something to count or stop.
 */
package com.jaldenia.ramboosterpro;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a broadcast with the given level out of a scale of 100, plug and status. Health,
	 * temperature (315 tenths, shown as 31.5 °C), voltage (4200 mV, shown as 4.20 V) and
	 * technology stay fixed, so a test needing another health overrides that extra afterwards.
	 */
	private static Intent battery(int level, int plugged, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_HEALTH, BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	private BatteryActivity start(Intent battery) {
		// Sticky and sent before the screen exists, so the receiver the screen registers during
		// setup is handed this broadcast at once; scanSweepRunsToComplete leaves this step out on
		// purpose.
		app.sendStickyBroadcast(battery);
		BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
		// Runs what the first broadcast posted to the main thread, so the texts are filled in
		// before a test reads them.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private BatteryActivity start() {
		return start(battery(60, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
	}

	private void send(Intent battery) {
		// A plain broadcast reaches only receivers already registered, so this needs a started
		// screen; the idle then applies its updates.
		app.sendBroadcast(battery);
		shadowOf(getMainLooper()).idle();
	}

	/** Lets the screen's threads run for the given real time, idling the main looper often. */
	private static void run(long millis) throws InterruptedException {
		// Wall-clock time rather than the looper's clock: work on other threads moves on in real
		// time, and its posts to the main thread run only when idled here, with the 3 ms sleep
		// yielding to those threads between idles.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(3);
		}
	}

	/**
	 * Registers a fake package with the given flags and a single signature from the given string,
	 * so the screen can sort apps by system flag and by signature.
	 */
	private void install(String name, String signature, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.processName = name;
		info.applicationInfo.flags = flags;
		info.signatures = new Signature[] {new Signature(signature)};
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The platform package, an app signed like it and an app signed otherwise. */
	private void installPlatformAndUserApps() {
		// Only "android" carries FLAG_SYSTEM; the second app shares its signature string and the
		// third has its own.
		install("android", "0a0b", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.platform", "0a0b", 0);
		install("com.example.user", "0c0d", 0);
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static String text(BatteryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the shadow queue, so each call consumes one start; a call
	 * with nothing started fails on the null intent.
	 */
	private static Class<?> started(BatteryActivity activity) throws Exception {
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launcherOpensBatteryScreenWithActionBarAndDestroyUnregisters() {
		// Resolves the launcher intent as the system would, so this checks that the manifest makes
		// the battery screen the entry point.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		assertEquals(BatteryActivity.class.getName(),
				app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		app.sendStickyBroadcast(battery(60, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
		ActivityController<BatteryActivity> controller =
				Robolectric.buildActivity(BatteryActivity.class).setup();
		ActionBar bar = controller.get().getSupportActionBar();
		assertEquals("Battery", bar.getTitle());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Exactly one receiver while the screen lives and none after destroy, so teardown
		// unregisters it.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
		controller.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void readoutShowsBroadcastAndLevelBarClimbs() throws Exception {
		BatteryActivity activity = start();
		assertEquals("Good", text(activity, R.id.textHealth));
		assertEquals("Charging (USB)\nTime to full charge:\n3h 40m", text(activity, R.id.textStatus));
		assertEquals("31.5 °C", text(activity, R.id.textTemperature));
		assertEquals("4.20 V", text(activity, R.id.textVoltage));
		assertEquals("Li-ion", text(activity, R.id.textTechnology));
		// Only the icon of the current power source is visible; here USB.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgUsbCharge).getVisibility());
		// The main thread busy while the bar climbs: its posts run only at the end.
		Thread.sleep(2500);
		shadowOf(getMainLooper()).idle();
		// The climb ends on the broadcast's level, 60 out of 100, in both the label and the bar.
		assertEquals("60%", text(activity, R.id.txtProgress));
		assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void temperatureTapSwitchesUnits() {
		BatteryActivity activity = start();
		View temperature = activity.findViewById(R.id.textTemperature);
		temperature.performClick();
		// 31.5 °C shows as 31.5 × 9 / 5 + 32 = 88.7 °F, and a second tap returns to Celsius.
		assertEquals("88.7 °F", text(activity, R.id.textTemperature));
		temperature.performClick();
		assertEquals("31.5 °C", text(activity, R.id.textTemperature));
	}

	@Test
	public void capacityAndRemainingTimeFromPowerProfile() {
		BatteryActivity activity = start();
		// The 1000 mAh comes from the shadow power profile, and 60% of it gives the 600 mAh left.
		assertEquals("1000 mAh", text(activity, R.id.textCapacity));
		assertEquals("600 mAh", text(activity, R.id.textCurrentCapacity));
		// Under 1800 mAh: 10 minutes a percent.
		assertEquals("10h 0m", text(activity, R.id.txtRemainingVal));
	}

	@Test
	public void scanSweepRunsToComplete() throws Exception {
		// No sticky broadcast: the sweep starts with the first broadcast below, not while a cold
		// start is still setting the screen up.
		BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
		// This first broadcast starts the sweep: 100 ms later it is on its running-apps step, and
		// about 5.6 s in all see it complete with the thin bar at 100.
		send(battery(60, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
		run(100);
		assertEquals("Running Apps", text(activity, R.id.txtScanningVal));
		run(5500);
		assertEquals("Complete", text(activity, R.id.txtScanningVal));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBarThin)).getProgress());
	}

	@Test
	public void appCountersEndAtTheirCounts() throws Exception {
		// Installed before start so the counters include these packages from their first pass.
		installPlatformAndUserApps();
		BatteryActivity activity = start();
		// The main thread busy while the counters tick: their posts run only at the end.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals("Total apps: 4", text(activity, R.id.txtAllAppRunning));
		assertEquals("System apps: 2", text(activity, R.id.txtSystemApp));
		assertEquals("User apps: 2", text(activity, R.id.txtUserApp));
	}

	@Test
	public void boostShowsWaitDialogThenOpensPopUp() throws Exception {
		BatteryActivity activity = start();
		// The wait dialog shows at once; two seconds of looper time dismiss it and start the
		// pop-up screen.
		activity.btnBoost.performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(wait.isShowing());
		assertEquals(PopUpAssociation.class, started(activity));
	}

	@Test
	public void boostWithinAMinuteAlertsAndKillsOnlyOtherUserApps() throws Exception {
		// With only a system-flagged package added, the first boost finds no other user app to
		// stop, records no background package and takes the normal wait-dialog path.
		install("com.example.system", "0a0b", ApplicationInfo.FLAG_SYSTEM);
		BatteryActivity activity = start();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		activity.btnBoost.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(manager).getBackgroundPackage());
		assertEquals(PopUpAssociation.class, started(activity));

		// The user app installed now is stopped by the second boost, which comes within a minute
		// and so shows the optimize alert instead of the wait dialog; OK closes it and no screen
		// opens.
		install("com.example.user", "0c0d", 0);
		activity.btnBoost.performClick();
		assertEquals("com.example.user", shadowOf(manager).getBackgroundPackage());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alertOptimize), message(alert));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(alert.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Moving beginDate back 61 s puts it over a minute in the past, so the boost again shows
		// the wait dialog and opens the pop-up.
		activity.beginDate = new Date(activity.beginDate.getTime() - 61_000);
		activity.btnBoost.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PopUpAssociation.class, started(activity));
	}

	@Test
	public void menuOpensScreensWithSlide() throws Exception {
		// The screen fills a RoboMenu so the toolbar items' icons can be checked.
		Menu menu = new RoboMenu(app);
		start().onCreateOptionsMenu(menu);
		for (int id : new int[] {R.id.action_report, R.id.action_rateapp, R.id.action_whatsapp,
				R.id.action_fb}) {
			assertNotNull(menu.findItem(id).getIcon());
		}
		int[] items = {R.id.menu_language, R.id.menu_report, R.id.action_report, R.id.menu_about};
		Class<?>[] screens = {LocaleActivity.class, ReportActivity.class, ReportActivity.class,
				AboutActivity.class};
		// A fresh screen for each item, since each choice finishes the screen it ran on; peek
		// leaves the intent queued for started(), and non-null options carry the start animation.
		for (int i = 0; i < items.length; i++) {
			BatteryActivity activity = start();
			shadowOf(activity).clickMenuItem(items[i]);
			assertNotNull(shadowOf(activity).peekNextStartedActivityForResult().options);
			assertEquals(screens[i], started(activity));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void shareAndRateHandTheAppOn() {
		BatteryActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_whatsapp);
		// Share intents name the target package and end their text with the app's store id, while
		// rate carries the market link as its data.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.whatsapp", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.jaldenia.ramboosterpro"));
		shadowOf(activity).clickMenuItem(R.id.action_fb);
		assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
		shadowOf(activity).clickMenuItem(R.id.action_rateapp);
		assertEquals("market://details?id=com.jaldenia.ramboosterpro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitDialogCancelStaysAndOkClosesWithToast() {
		BatteryActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit?", message(dialog));
		// Cancel only dismisses and the screen stays; OK then shows the thanks toast and finishes
		// with the slide-in-right animation.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Thanks for using this app!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void backAndHomeOpenMainActivity() throws Exception {
		BatteryActivity activity = start();
		// Back and the action bar's up item (android.R.id.home) both open the main screen and
		// finish this one.
		activity.onBackPressed();
		assertEquals(MainActivity.class, started(activity));
		assertTrue(activity.isFinishing());

		activity = start();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class, started(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void batteryBoostLogsPlatformSignedProcesses() {
		installPlatformAndUserApps();
		BatteryActivity activity = start();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A running task topped by this screen, and two processes with the user app listed before
		// the platform-signed one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, BatteryActivity.class);
		shadowOf(manager).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo platform = new ActivityManager.RunningAppProcessInfo(
				"com.example.platform", 11, null);
		ActivityManager.RunningAppProcessInfo user = new ActivityManager.RunningAppProcessInfo(
				"com.example.user", 12, null);
		shadowOf(manager).setProcesses(Arrays.asList(user, platform));
		ShadowLog.clear();
		// One log under "System App 1/2" and none under "System App 0/2" show that only the second
		// process, the platform-signed one, was logged.
		activity.batteryBoost(null);
		assertEquals(1, ShadowLog.getLogsForTag("System App 1/2").size());
		assertTrue(ShadowLog.getLogsForTag("System App 0/2").isEmpty());
	}

	@Test
	public void healthAndStatusCodesToTexts() {
		BatteryActivity activity = start();
		// Indexed by the platform code, so index 0 is never read; the last entry is a code past
		// the named ones, for which the screen shows empty text. Unplugged and discharging keep
		// the status fixed meanwhile.
		String[] health = {"", "Unknown", "Good", "Overheated", "Dead", "Over voltage",
				"Unspecified failure", "Cold", ""};
		for (int code = 1; code <= 8; code++) {
			send(battery(60, 0, BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_HEALTH, code));
			assertEquals(health[code], text(activity, R.id.textHealth));
		}
		String[] status = {"", "Unknown", "Charging", "Discharging", "Not charging", "Battery full", ""};
		// Unplugged, the status is the bare name; code 2, for example, gives "Charging" with no
		// plug label or time.
		for (int code = 1; code <= 6; code++) {
			send(battery(60, 0, code));
			assertEquals(status[code], text(activity, R.id.textStatus));
		}
	}

	@Test
	public void eachPlugShowsItsIconLabelAndTimeToFull() {
		// At 60%, AC gives 2h 12m while USB and wireless both give 3h 40m; each broadcast shows
		// its source's icon and hides the previous one.
		BatteryActivity activity = start(battery(60, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		assertEquals("Charging (AC)\nTime to full charge:\n2h 12m", text(activity, R.id.textStatus));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAcCharge).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgUsbCharge).getVisibility());

		send(battery(60, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING));
		assertEquals("Charging (Wireless)\nTime to full charge:\n3h 40m",
				text(activity, R.id.textStatus));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWirelessCharge).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgAcCharge).getVisibility());

		// Unplugged and discharging shows the bare status and the plain battery icon.
		send(battery(60, 0, BATTERY_STATUS_DISCHARGING));
		assertEquals("Discharging", text(activity, R.id.textStatus));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBattery).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgWirelessCharge).getVisibility());
	}

	@Test
	public void trickleCountdownFallsToItsFloor() {
		// At 100% while charging, each broadcast takes a minute off: 24 then 23. Twenty more stop
		// at 7 rather than 3, and AC then settles at 6 after ten more.
		BatteryActivity activity = start(battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
		String prefix = "Charging (USB)\nTime to full charge:\n";
		assertEquals(prefix + "0h 24m (Trickle Charge)", text(activity, R.id.textStatus));
		send(battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
		assertEquals(prefix + "0h 23m (Trickle Charge)", text(activity, R.id.textStatus));
		for (int i = 0; i < 20; i++) {
			send(battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
		}
		assertEquals(prefix + "0h 7m (Trickle Charge)", text(activity, R.id.textStatus));

		for (int i = 0; i < 10; i++) {
			send(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		}
		assertEquals("Charging (AC)\nTime to full charge:\n0h 6m (Trickle Charge)",
				text(activity, R.id.textStatus));

		// Status full adds the full marker and shows 12 minutes.
		send(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
		assertEquals("Battery full (AC)\nTime to full charge:\n0h 12m\nBattery full",
				text(activity, R.id.textStatus));
	}
}
