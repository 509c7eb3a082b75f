/*
 * Shows live battery details and a boost button. A battery-changed receiver is registered in
 * onCreate and removed in onDestroy. On each broadcast it fills in health, status, charger icon,
 * estimated charge and remaining times, temperature, voltage and capacity. It also starts worker
 * threads that animate the level ring and a scan bar by posting steps to the main-thread handler.
 * The boost button kills background processes of non-system apps, then shows either a wait dialog
 * followed by PopUpAssociation or, within a minute of the last boost, an alert; countApps runs
 * once from onCreate and animates three app counters.
 */
package com.jaldenia.ramboosterpro;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;

/**
 * The fields below are shared by the receiver, the worker threads it starts and the boost
 * listener. Every view write from a worker goes through handler, so it runs on the main thread.
 */
public class BatteryActivity extends AppCompatActivity {
	private TextView txtProgress;
	private TextView txtRemainingVal, txtScanningVal;
	private TextView txtNumApps,txtSystemApps,txtUserApp;
	Button btnBoost;
	private TextView textHealth, textStatus, textTemperature, textVoltage, textTechnology,
			textCapacity, textCurrentCapacity;
	private ProgressBar progressBar, progressBarThin;
	private ImageView imgUsbCharge, imgAcCharge, imgWirelessCharge, imgBattery;
	/**
	 * Holds one more than the last level step the ring animation has shown. It is never reset, so
	 * each broadcast's sweep resumes from where the previous one stopped.
	 */
	private int levelProgress = 0;
	/**
	 * Extra minutes added to the trickle estimate at 100 % while charging by USB or wireless. It
	 * drops by one per such broadcast and never goes below 3.
	 */
	private int usbTrickleMinutes = 20;
	/**
	 * The AC counterpart of the USB trickle minutes, floored at 2. Over successive broadcasts it
	 * runs 10, 9, 8 and so on, then stays at 2.
	 */
	private int acTrickleMinutes = 10;
	/**
	 * Written by the scan worker thread and read by runnables on the main thread, hence volatile.
	 */
	private volatile int progressStatus = 0;
	/** Each broadcast starts a scan and a level thread; a later one waits until the last ends. */
	private final Object scanLock = new Object(), levelLock = new Object();
	/**
	 * Static, so every instance of this activity shares the same delay.
	 */
	private static int boostDelayMillis = 2000;
	/**
	 * Current step of each app-counter animation, advanced by its own worker thread. countApps
	 * runs once per instance, so these start at zero.
	 */
	private int progressCount = 0, progressSystemCount = 0, progressUserCount = 0;
	private int progressStatusApps = 0;
	/**
	 * True while the temperature view shows Celsius; each tap on the view flips it.
	 */
	boolean celsiusShown = true;
	/**
	 * Created during construction on the main thread, so runnables posted from workers run on the
	 * main looper, where views may be touched.
	 */
	private Handler handler = new Handler();
	ObjectAnimator animX;
	ObjectAnimator animY;
	Vibrator vibrator;
	/**
	 * Stays true until the first boost has been scheduled; the first press skips the one-minute
	 * check.
	 */
	boolean firstPress = true;
	/**
	 * Tells whether the latest non-first press ran a boost. It decides whether the next press
	 * moves beginDate forward.
	 */
	boolean lastPressBoosted = true;
	/**
	 * Start of the one-minute window that the boost listener checks against.
	 */
	Date beginDate;
	/**
	 * Time of the latest non-first press, or of the first boost. It is read only when
	 * lastPressBoosted is true.
	 */
	private Date endDate = new Date();
	
	@SuppressWarnings("deprecation")
	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Battery level
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			boolean present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
			String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);

			// At most one of these is true; a plugged value of 0 or a missing one leaves all three
			// false.
			boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
			boolean wirelessCharge = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

			String healthString = "";
			// Each if compares against a distinct constant, so at most one assigns. An
			// unrecognized code or a missing extra (-1) leaves the label empty.
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
			if (health == BatteryManager.BATTERY_HEALTH_COLD) {
				healthString = context.getString(R.string.cold);
			}
			if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				healthString = context.getString(R.string.dead);
			}
			if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
				healthString = context.getString(R.string.good);
			}
			if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				healthString = context.getString(R.string.overVoltage);
			}
			if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				healthString = context.getString(R.string.overHeated);
			}
			if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
				healthString = context.getString(R.string.healthNotKnown);
			}
			if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
				healthString = context.getString(R.string.healthUnknown);
			}
			textHealth.setText(healthString);

			String statusString = "";
			// Works like health: an unmatched or missing status leaves an empty label, and the
			// label is later extended in place by the charger branches.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				statusString = context.getString(R.string.charging);
			}
			if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				statusString = context.getString(R.string.disCharging);
			}
			if (status == BatteryManager.BATTERY_STATUS_FULL) {
				statusString = context.getString(R.string.batteryFull);
			}
			if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				statusString = context.getString(R.string.notCharging);
			}
			if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
				statusString = context.getString(R.string.statusUnknown);
			}

			textStatus.setText(statusString);

			// battery time charge left calculator
			int chargeTime = 100 + 4;
			// The estimate counts the missing percentage plus 4. For example, level 60 gives 104 -
			// 60 = 44.
			int chargeTimeLeft = chargeTime - level;

			// USB and wireless use five minutes per point: 44 * 5 = 220 min, shown as 3h 40m.
			int timeToChargeWire = chargeTimeLeft * 5;
			int diffHoursWire = timeToChargeWire / 60;
			int diffMinutesWire = timeToChargeWire % 60;

			// AC uses three minutes per point: 44 * 3 = 132 min, shown as 2h 12m.
			int timeToChargeAc = chargeTimeLeft * 3;
			int diffHoursAc = timeToChargeAc / 60;
			int diffMinutesAc = timeToChargeAc % 60;

			// EXTRA_PLUGGED is 0 when running on battery. A positive value that matches none of
			// the three types leaves the icons as they were and appends no estimate.
			if (plugged > 0) {
				if (usbCharge) {
					// usb charge
					imgUsbCharge.setVisibility(View.VISIBLE);
					imgUsbCharge.setImageResource(R.drawable.usb_green3);

					imgAcCharge.setVisibility(View.INVISIBLE);
					imgWirelessCharge.setVisibility(View.INVISIBLE);
					imgBattery.setVisibility(View.INVISIBLE);
					// Appends to the status text set above, which yields the status, " (USB)" and
					// the estimate on two more lines.
					textStatus.append(" (USB)");
					textStatus
							.append("\n" + context.getString(R.string.charging_left) + "\n"
									+ diffHoursWire + "h " + diffMinutesWire + "m");

					// At 100 % the plain estimate is 4 * 5 = 20 min. While the status is still
					// charging, it is replaced with the trickle estimate.
					if (level == 100) {
						if (status == BatteryManager.BATTERY_STATUS_FULL) {
							textStatus.append("\n" + context.getString(R.string.batteryFull));
						}

						if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
							// On the first such broadcast this is 4 + 20 = 24 min, shown as 0h
							// 24m. Later broadcasts give 23, 22 and so on, down to 4 + 3 = 7 min.
							int timeToChargeWire2 = chargeTimeLeft + usbTrickleMinutes;
							int diffHoursWire2 = timeToChargeWire2 / 60;
							int diffMinutesWire2 = timeToChargeWire2 % 60;

							// setText resets the label, so the plain estimate appended above is
							// dropped before the trickle line is added.
							textStatus.setText(statusString);
							textStatus.append(" (USB)");
							textStatus.append("\n"
									+ context.getString(R.string.charging_left) + "\n"
									+ diffHoursWire2 + "h " + diffMinutesWire2
									+ "m (Trickle Charge)");

							// Decrements once per broadcast, not once per minute, so the countdown
							// follows how often the system sends battery updates.
							usbTrickleMinutes = usbTrickleMinutes - 1;

							if (usbTrickleMinutes < 3) {
								usbTrickleMinutes = 3;
							}
						}
					}
				} else if (acCharge) {
					// ac charge
					imgAcCharge.setVisibility(View.VISIBLE);
					imgAcCharge.setImageResource(R.drawable.ac_green3);

					imgWirelessCharge.setVisibility(View.INVISIBLE);
					imgUsbCharge.setVisibility(View.INVISIBLE);
					imgBattery.setVisibility(View.INVISIBLE);
					textStatus.append(" (AC)");
					textStatus
							.append("\n" + context.getString(R.string.charging_left) + "\n"
									+ diffHoursAc + "h " + diffMinutesAc + "m");

					// At 100 % on AC the plain estimate is 4 * 3 = 12 min. The trickle estimate
					// starts at 4 + 10 = 14 min and bottoms out at 4 + 2 = 6 min.
					if (level == 100) {
						if (status == BatteryManager.BATTERY_STATUS_FULL) {
							textStatus.append("\n" + context.getString(R.string.batteryFull));
						}

						if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
							int timeToChargeAc2 = chargeTimeLeft + acTrickleMinutes;
							int diffHoursAc2 = timeToChargeAc2 / 60;
							int diffMinutesAc2 = timeToChargeAc2 % 60;

							textStatus.setText(statusString);
							textStatus.append(" (AC)");
							textStatus.append("\n"
									+ context.getString(R.string.charging_left) + "\n"
									+ diffHoursAc2 + "h " + diffMinutesAc2
									+ "m (Trickle Charge)");

							// The floor of 2 keeps the AC trickle estimate at 6 minutes or more.
							acTrickleMinutes = acTrickleMinutes - 1;

							if (acTrickleMinutes < 2) {
								acTrickleMinutes = 2;
							}
						}
					}

				} else if (wirelessCharge) {
					// wireless charge
					imgWirelessCharge.setVisibility(View.VISIBLE);
					// Wireless uses the five-minute USB rate for its estimate.
					imgWirelessCharge.setImageResource(R.drawable.wireless_green3);

					imgUsbCharge.setVisibility(View.INVISIBLE);
					imgAcCharge.setVisibility(View.INVISIBLE);
					imgBattery.setVisibility(View.INVISIBLE);
					textStatus.append(" (Wireless)");
					textStatus.append("\n" + context.getString(R.string.charging_left) + "\n"
							+ diffHoursWire + "h " + diffMinutesWire + "m");

					if (level == 100) {
						if (status == BatteryManager.BATTERY_STATUS_FULL) {
							textStatus.append("\n" + context.getString(R.string.batteryFull));
						}

						if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
							// Wireless shares usbTrickleMinutes with the USB branch, so charging
							// by either source counts the same value down.
							int timeToChargeWire2 = chargeTimeLeft + usbTrickleMinutes;
							int diffHoursWire2 = timeToChargeWire2 / 60;
							int diffMinutesWire2 = timeToChargeWire2 % 60;

							textStatus.setText(statusString);
							textStatus.append(" (Wireless)");
							textStatus.append("\n"
									+ context.getString(R.string.charging_left) + "\n"
									+ diffHoursWire2 + "h " + diffMinutesWire2
									+ "m (Trickle Charge)");

							usbTrickleMinutes = usbTrickleMinutes - 1;

							if (usbTrickleMinutes < 3) {
								usbTrickleMinutes = 3;
							}
						}
					}
				}

			} else {
				// On battery only the plain battery icon shows, and the status gets no charge
				// estimate.
				imgBattery.setVisibility(View.VISIBLE);
				imgBattery.setImageResource(R.drawable.battery_green3);
				imgUsbCharge.setVisibility(View.INVISIBLE);
				imgAcCharge.setVisibility(View.INVISIBLE);
				imgWirelessCharge.setVisibility(View.INVISIBLE);
			}

			// EXTRA_TEMPERATURE is in tenths of a degree Celsius. For example, 312 becomes 31.2,
			// and 9 * 31.2 / 5 + 32 = 88.16 is shown as 88.2. A missing extra yields -0.1.
			float temp = temperature / 10f;
			float tempFah = (9f * temp / 5f) + 32f;
			// String.format uses the default locale, so the decimal separator follows device
			// settings.
			final String formattedF = String.format("%.1f", tempFah);
			// Voltage arrives in millivolts: 4123 is shown as "4.12 V".
			String formattedV = String.format("%.2f", voltage / 1000f);
			textVoltage.setText(formattedV + " V");
			textTemperature.setText(temp + " " + (char) 0x00B0 + "C");
			// Each broadcast installs a new listener that captures that broadcast's two readings.
			// Taps then switch the view between them.
			textTemperature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// celsiusShown is a field, so the °C/°F state persists across the listener
					// that each broadcast reinstalls.
					if (celsiusShown) {
						textTemperature.setText(formattedF +
								" " + (char) 0x00B0 + "F");
						celsiusShown = false;
					} else {
						textTemperature.setText(temp + " " +
								(char) 0x00B0 + "C");
						celsiusShown = true;
					}
				}
			});
			textTechnology.setText(technology);

			try {
				// Advances the thin bar from progressStatus to 100 in 50 ms steps. The full 101
				// steps take about 5 s, and each step is labeled with a scan stage.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// progressStatus is a field and is never reset. Only the first
							// broadcast plays the scan sweep; later broadcasts start threads that
							// wait for it, find it at 101 and end at once.
							synchronized (scanLock) {
								while (progressStatus <= 100) {
									// The posted runnable reads progressStatus when it runs on the
									// main thread, not when it was posted. The bar and label
									// therefore show the value at that moment.
									handler.post(new Runnable() {
										@Override
										public void run() {
											progressBarThin.setProgress(progressStatus);
											// Values below 30 get the first label, and each band
											// of ten after that gets its own. At exactly 100 no
											// branch matches, so the previous label stays.
											if (progressStatus < 30) {
												txtScanningVal.setText("Running Apps");
											} else if (progressStatus < 40) {
												txtScanningVal.setText("Bluetooth");
											} else if (progressStatus < 50) {
												txtScanningVal.setText("Sensors");
											} else if (progressStatus < 60) {
												txtScanningVal.setText("WLan");
											} else if (progressStatus < 70) {
												txtScanningVal.setText("Malicious Apps");
											} else if (progressStatus < 80) {
												txtScanningVal.setText("Sreen");
											} else if (progressStatus < 90) {
												txtScanningVal.setText("Savings Options");
											} else if (progressStatus < 100) {
												txtScanningVal.setText(getString(R.string.complete));
											}
										}
									});
									try {
										Thread.sleep(50);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									progressStatus++;
								}
							}
						} catch (Exception er) {
							er.printStackTrace();
						}
					}
				}).start();
			} catch (OutOfMemoryError | NullPointerException | IllegalStateException
					| SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}

			try {
				// Animates the ring from levelProgress up to this broadcast's level, 30 ms per
				// step. For example, a first broadcast at 80 runs 81 steps, about 2.4 s, and
				// leaves levelProgress at 81.
				new Thread(new Runnable() {
					@Override
					public void run() {

						synchronized (levelLock) {
							// A level below levelProgress skips the loop entirely, so the ring
							// keeps its earlier position.
							while (levelProgress <= level) {
								// The step is copied into a final local so each posted runnable
								// shows its own step, not the field's later value.
								final int shown = levelProgress;
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setProgress(shown);
										txtProgress.setText(shown + "%");
									}
								});
								try {
									Thread.sleep(30);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								levelProgress++;
							}
						}
					}
				}).start();
			} catch (OutOfMemoryError | NullPointerException | IllegalStateException
					| SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}

			// Sets the percentage at once from the broadcast; posted animation steps that arrive
			// later overwrite it with their own values.
			txtProgress.setText(level + "%");
			double batteryCapacity = 0.0;
			Object mPowerProfile_ = null;
			// PowerProfile is an internal platform class reached by reflection; its constructor
			// takes a Context.
			String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

			try {
				final Class<?> powerProfileClass = Class
						.forName(POWER_PROFILE_CLASS);
				final Constructor<?> ppc = powerProfileClass.getConstructor(Context.class);
				// If the lookup or construction fails, mPowerProfile_ stays null.
				mPowerProfile_ = ppc.newInstance(context);
			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				// getAveragePower("battery.capacity") returns the capacity as a Double, which is
				// shown in mAh below. If the instance is null, invoke throws NullPointerException;
				// it is caught below, and the capacity and remaining-time views keep their earlier
				// text.
				batteryCapacity = (Double) Class
						.forName(POWER_PROFILE_CLASS)
						.getMethod("getAveragePower", java.lang.String.class)
						.invoke(mPowerProfile_, "battery.capacity");

				// Current charge as a share of capacity: level 50 at 3000 mAh gives 1500 mAh.
				double currentCapacity = (level * batteryCapacity) / 100;

				
				// Capacities under 100 show the batteryPower string in both views instead of a
				// number.
				if (batteryCapacity < 100) {
					textCapacity.setText(getString(R.string.batteryPower));
					textCurrentCapacity.setText(getString(R.string.batteryPower));
				} else {
					textCapacity.setText(String.format("%.0f", batteryCapacity) + " "
							+ "mAh");
					textCurrentCapacity
							.setText(String.format("%.0f", currentCapacity) + " " + "mAh");
				}

				// Minutes left are the level times a factor chosen by capacity band: 10, 15, 25,
				// 35 or 45. For example, 3000 mAh at 50 % falls in the 2800 to 3299 band, and 50 *
				// 35 = 1750 min is shown as 29h 10m.
				if (batteryCapacity < 1800) {
					int timeLeft = level * 10;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				} else if (batteryCapacity > 1799 && batteryCapacity < 2300) {
					int timeLeft = level * 15;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				} else if (batteryCapacity > 2299 && batteryCapacity < 2800) {
					int timeLeft = level * 25;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				} else if (batteryCapacity > 2799 && batteryCapacity < 3300) {
					int timeLeft = level * 35;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				} else if (batteryCapacity > 3299) {
					int timeLeft = level * 45;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				} else {
					// A NaN capacity fails every comparison above and lands here.
					int timeLeft = level * 15;
					int diffHours = timeLeft / 60;
					int diffMinutes = timeLeft % 60;
					txtRemainingVal.setText(diffHours + "h " + diffMinutes + "m");
				}

			} catch (OutOfMemoryError | NullPointerException | IllegalStateException
					| SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup errors are logged, and view binding below still runs. For example, a null action
		// bar throws NullPointerException inside this try.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_battery);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeAsUpIndicator(R.drawable.back_w);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(getString(R.string.title_activity_battery));
		} catch (OutOfMemoryError | NullPointerException | IllegalStateException
				| SecurityException err) {
			Log.e("exception", "" + err);
		} catch (RuntimeException err) {
			Log.e("exception", "" + err);
		} catch (Exception err) {
			Log.e("exception", "" + err);
		} catch (Throwable err) {
			Log.e("exception", "" + err);
			err.printStackTrace();
		}
		// The vibrator gives the 50 ms feedback used by the boost button and by every menu item.
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Views are bound before the receiver is registered because onReceive writes to them.
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		txtRemainingVal = (TextView) findViewById(R.id.txtRemainingVal);
		txtScanningVal = (TextView) findViewById(R.id.txtScanningVal);
		
		txtNumApps = (TextView) findViewById(R.id.txtAllAppRunning);
		txtSystemApps = (TextView) findViewById(R.id.txtSystemApp);
		txtUserApp = (TextView) findViewById(R.id.txtUserApp);
		textHealth = (TextView) findViewById(R.id.textHealth);
		textStatus = (TextView) findViewById(R.id.textStatus);
		textTemperature = (TextView) findViewById(R.id.textTemperature);
		textVoltage = (TextView) findViewById(R.id.textVoltage);
		textTechnology = (TextView) findViewById(R.id.textTechnology);
		textCapacity = (TextView) findViewById(R.id.textCapacity);
		textCurrentCapacity = (TextView) findViewById(R.id.textCurrentCapacity);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBarThin = (ProgressBar) findViewById(R.id.progressBarThin);
		imgUsbCharge = (ImageView) findViewById(R.id.imgUsbCharge);
		imgAcCharge = (ImageView) findViewById(R.id.imgAcCharge);
		imgWirelessCharge = (ImageView) findViewById(R.id.imgWirelessCharge);
		imgBattery = (ImageView) findViewById(R.id.imgBattery);
		btnBoost = (Button) findViewById(R.id.btnBoost);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
		// soon after registration instead of waiting for a change.
		this.registerReceiver(this.batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// ObjectAnimator needs API 11. Newer devices grow the remaining-time text to double scale
		// over 4 s, and older ones get a fixed larger size.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// scale the remaining time text up to double size
			animX = ObjectAnimator.ofFloat(txtRemainingVal, "scaleX", 2f);
			animY = ObjectAnimator.ofFloat(txtRemainingVal, "scaleY", 2f);
			animX.setDuration(4000);
			animY.setDuration(4000);

			animX.start();
			animY.start();
		} else {
			// for older versions
			txtRemainingVal.setTextSize(25);
		}
		//boost btn 
		btnBoost.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				vibrator.vibrate(50);//quick vibrate
				
				// Processes are killed before the time check, so a press that ends in the alert
				// still kills them.
				killBackgroundApps();//kill all background tasks
				
				if (firstPress) {
					// The first press opens the window at this boost. endDate starts equal to it
					// so the next press can move beginDate onto it.
					beginDate = new Date(System.currentTimeMillis());
					endDate = new Date(System.currentTimeMillis());

					Date date2 = new Date(System.currentTimeMillis());

					long difference = date2.getTime() - beginDate.getTime();
					long seconds = (difference / 1000) % 60;
					long minutes = (difference / (60 * 1000)) % 60;
					long hours = difference / (60 * 60 * 1000);
					// Shows an indeterminate wait dialog that the delayed runnable dismisses.
					final ProgressDialog progress = ProgressDialog.show(BatteryActivity.this, "",
							getString(R.string.waitOptomize),
							true);

					try {
						// The wait dialog stays up for boostDelayMillis (2000 ms). It is then
						// dismissed and PopUpAssociation opens.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								// ActivityOptions.makeCustomAnimation needs API 16, above
								// ICE_CREAM_SANDWICH_MR1. Older devices start PopUpAssociation
								// without the slide transition.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
									try {
										Intent intent = new Intent(
												BatteryActivity.this,
												PopUpAssociation.class);
										Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
												BatteryActivity.this, R.anim.slide_in_left,
												R.anim.slide_out_left).toBundle();
										startActivity(intent, bndlanimation);
									} catch (Exception err) {
										Log.e("exception", "" + err);
									}
								} else {
									startActivity(new Intent(
											BatteryActivity.this, PopUpAssociation.class));
								}
							}
						}, boostDelayMillis);

						// Set only after the runnable has been posted. If posting throws, the next
						// press is treated as the first again.
						firstPress = false;
					} catch (OutOfMemoryError | NullPointerException | IllegalStateException
							| SecurityException err) {
						Log.e("exception", "" + err);
					} catch (RuntimeException err) {
						Log.e("exception", "" + err);
					} catch (Exception err) {
						Log.e("exception", "" + err);
					} catch (Throwable err) {
						Log.e("exception", "" + err);
						err.printStackTrace();
					}
				} else {
					if (lastPressBoosted) {
						// After a boost, endDate holds that boost's time and lastPressBoosted is
						// true, so beginDate moves up to it. A press within 59 seconds shows the
						// alert and clears lastPressBoosted, which pins beginDate until a later
						// press gets through. The minute therefore counts from the last boost that
						// ran, not the last press. Example: boost at 0 s, presses at 10 s and 30 s
						// alert, the press at 70 s boosts again.
						beginDate = endDate;
					}
					// Updated on every non-first press, but read only after a boost, when
					// lastPressBoosted is true.
					endDate = new Date(System.currentTimeMillis());
					Date date2 = new Date(System.currentTimeMillis());
					long difference = date2.getTime() - beginDate.getTime();
					// Integer division truncates, so 59.9 s gives 59 and still shows the alert.
					// From 60 s on, a boost runs.
					long seconds = difference / 1000;

					Log.i("Difference: ", "" + difference + " " + beginDate + " "
							+ date2 + " " + seconds);

					if (seconds <= 59) {// less than a minute since the last boost
						new AlertDialog.Builder(BatteryActivity.this)
								.setIcon(R.drawable.exclamation_4)
								.setTitle(getString(R.string.alert))
								.setMessage(getString(R.string.alertOptimize))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();
						lastPressBoosted = false;
					} else {
						final ProgressDialog progress = ProgressDialog.show(BatteryActivity.this, "",
								getString(R.string.waitOptomize),
								true);

						try {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									progress.dismiss();
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										try {
											Intent intent = new Intent(
													BatteryActivity.this,
													PopUpAssociation.class);
											Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
													BatteryActivity.this, R.anim.slide_in_left,
													R.anim.slide_out_left).toBundle();
											startActivity(intent, bndlanimation);
										} catch (Exception err) {
											Log.e("exception", "" + err);
										}
									} else {
										startActivity(new Intent(
												BatteryActivity.this, PopUpAssociation.class));
									}
								}
							}, boostDelayMillis);

							// Marks this press as a boost, so the next press restarts the window
							// from this press's endDate.
							lastPressBoosted = true;

						} catch (OutOfMemoryError | NullPointerException | IllegalStateException
								| SecurityException err) {
							Log.e("exception", "" + err);
						} catch (RuntimeException err) {
							Log.e("exception", "" + err);
						} catch (Exception err) {
							Log.e("exception", "" + err);
						} catch (Throwable err) {
							Log.e("exception", "" + err);
							err.printStackTrace();
						}
					}
				}

			}
		});
		
		// Runs once per creation of the activity, so the counter fields start from zero.
		countApps();//apps counter
		
	}
	//start the given activity and close this one
	  private void launchActivity(Class<?> activityClass)
	  {
	    // Calls the overridden finish(), so closing this screen plays the slide-right transition.
	    Intent intent = new Intent();
	    intent.setClass(this, activityClass);
	    startActivity(intent);
	    finish();
	  }
	
	  //check for system apps
	public boolean isSystemPackage(String processName) {
		// Compares the package's first signing certificate with that of the "android" platform
		// package. Only packages signed with the same key count as system.
		boolean isSystemPackage = false;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(processName,
					PackageManager.GET_SIGNATURES);
			PackageInfo platformInfo = pm.getPackageInfo("android",
					PackageManager.GET_SIGNATURES);
			// A name that is not an installed package throws NameNotFoundException, and the result
			// stays false.
			if (packageInfo != null && packageInfo.signatures != null) {
				isSystemPackage = platformInfo.signatures[0].equals(packageInfo.signatures[0]);
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return isSystemPackage;
	}
	/**
	 * Logs each running process whose package is platform-signed, together with its uid from
	 * getUidForName, its pid and its uid.
	 */
	public void batteryBoost(View view){
		PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        
	    ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
	    
	    List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
	    String foregroundTaskPackageName = taskInfo .get(0).topActivity.getPackageName(); 
	    
		for (int i = 0; i < processes.size(); i++) {
			int uidForName = android.os.Process.getUidForName(processes.get(i).processName);
			int pid = (processes.get(i)).pid;
			int uid = (processes.get(i)).uid;
			
			if (isSystemPackage(processes.get(i).processName)) {
				Log.i("System App " + i + "/" + processes.size(), "" + processes.get(i).processName
						+ " <> " + uidForName + " <> " + pid + " <> " + uid + "\n");
			}
		}
		
		for (ApplicationInfo packageInfo : packages) {
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
				continue;
			if (packageInfo.packageName.equals("com.jaldenia.batterydoctor")) continue;
						
		}
	}
	@Override
	public void finish() {
		// Every finish() through this override plays the slide-right transition. The direct
		// super.finish() calls elsewhere close without it.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
		
		super.finish();	
	}
	/**
	 * Calls killBackgroundProcesses for every installed app without FLAG_SYSTEM, except this app.
	 * Any exception, such as SecurityException when the kill permission is missing, ends the loop
	 * and is only logged.
	 */
	public void killBackgroundApps() {
		try {
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			String myPackage = getApplicationContext().getPackageName();
			for (ApplicationInfo packageInfo : packages) {
				if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
					continue;
				if (packageInfo.packageName.equals(myPackage))
					continue;
				
					mActivityManager.killBackgroundProcesses(packageInfo.packageName);

			}
		} catch (OutOfMemoryError | NullPointerException | IllegalStateException
				| SecurityException err) {
			Log.e("exception", "" + err);
		} catch (RuntimeException err) {
			Log.e("exception", "" + err);
		} catch (Exception err) {
			Log.e("exception", "" + err);
		} catch (Throwable err) {
			Log.e("exception", "" + err);
			err.printStackTrace();
		}
	}

	public void countApps() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {

					while (progressStatusApps <= 255) {
						handler.post(new Runnable() {
							@Override
							public void run() {

							}
						});
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						progressStatusApps++;
					}
				}
			}).start();
		} catch (OutOfMemoryError | NullPointerException | IllegalStateException
				| SecurityException err) {
			Log.e("exception", "" + err);
		} catch (RuntimeException err) {
			Log.e("exception", "" + err);
		} catch (Exception err) {
			Log.e("exception", "" + err);
		} catch (Throwable err) {
			Log.e("exception", "" + err);
			err.printStackTrace();
		}

		try {
			// Counting happens on the calling thread, which is the main thread from onCreate, with
			// two signature lookups per installed app.
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);

			int totalCount = 0;
			int systemCountInt = 0;
			int userCount = 0;
			for (ApplicationInfo packageInfo : packages) {
				// The app's processName is passed to isSystemPackage. A name that is not an
				// installed package makes the app count as a user app.
				if (isSystemPackage(packageInfo.processName)) {
					systemCountInt++;
				} else {
					userCount++;
				}
				totalCount++;
			}

			try {
				// The loop totals are copied into final locals so the threads can read them.
				final int totalCountInt = totalCount;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The counters tick up on screen to their totals, 10 ms a step for the
						// total (150 apps take about 1.5 s) and 20 ms for the others.
						while (progressCount <= totalCountInt) {
							final int shown = progressCount;
							handler.post(new Runnable() {
								@Override
								public void run() {
									txtNumApps
											.setText(getString(R.string.totalApps)
													+ shown);
								}
							});
							try {
								Thread.sleep(10);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							progressCount++;
						}
					}
				}).start();
			} catch (OutOfMemoryError err) {
				Log.e("exception", "" + err);
			} catch (NullPointerException err) {
				Log.e("exception", "" + err);
			} catch (IllegalStateException err) {
				Log.e("exception", "" + err);
			} catch (SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}

			try {
				final int systemCountInt2 = systemCountInt;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Ticks the system-app counter up to its total, 20 ms per step; for
						// example, 60 system apps take about 1.2 s.
						while (progressSystemCount <= systemCountInt2) {
							final int shown = progressSystemCount;
							handler.post(new Runnable() {
								@Override
								public void run() {
									txtSystemApps
											.setText(getString(R.string.systemApps)
													+ shown);
								}
							});
							try {
								Thread.sleep(20);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							progressSystemCount++;
						}
					}
				}).start();
			} catch (OutOfMemoryError err) {
				Log.e("exception", "" + err);
			} catch (NullPointerException err) {
				Log.e("exception", "" + err);
			} catch (IllegalStateException err) {
				Log.e("exception", "" + err);
			} catch (SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}
			try {
				final int userCountInt = userCount;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Ticks the user-app counter in the same way, 20 ms per step, ending on
						// the exact user count.
						while (progressUserCount <= userCountInt) {
							final int shown = progressUserCount;
							handler.post(new Runnable() {
								@Override
								public void run() {
									txtUserApp.setText(getString(R.string.userApps)
											+ shown);
								}
							});
							try {
								Thread.sleep(20);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							progressUserCount++;
						}
					}
				}).start();
			} catch (OutOfMemoryError err) {
				Log.e("exception", "" + err);
			} catch (NullPointerException err) {
				Log.e("exception", "" + err);
			} catch (IllegalStateException err) {
				Log.e("exception", "" + err);
			} catch (SecurityException err) {
				Log.e("exception", "" + err);
			} catch (RuntimeException err) {
				Log.e("exception", "" + err);
			} catch (Exception err) {
				Log.e("exception", "" + err);
			} catch (Throwable err) {
				Log.e("exception", "" + err);
				err.printStackTrace();
			}
		} catch (OutOfMemoryError | NullPointerException | IllegalStateException
				| SecurityException err) {
			Log.e("exception", "" + err);
		} catch (RuntimeException err) {
			Log.e("exception", "" + err);
		} catch (Exception err) {
			Log.e("exception", "" + err);
		} catch (Throwable err) {
			Log.e("exception", "" + err);
			err.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		  // launchActivity starts MainActivity and finishes with the transition; super.finish()
		  // then follows.
		  launchActivity(MainActivity.class);
		super.finish();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so no broadcast reaches views of a destroyed
		// activity.
		this.unregisterReceiver(this.batteryInfoReceiver);
		batteryInfoReceiver = null;
		super.onDestroy();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Replaces the icons of four menu items after inflation. These items must exist in
		// menu_main, or findItem returns null.
		menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
		menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
		menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
		menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
		return true;
	}

	/**
	 * Event Handling for Individual menu item selected Identify single menu
	 * item by it's id
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each branch vibrates for 50 ms first. Screens opened here use the slide-left animation
		// on API 16 and up, and this activity is closed with super.finish(), which skips the
		// override's transition.
		switch (item.getItemId()) {
		case R.id.menu_language:
			try {
				vibrator.vibrate(50);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					try {
						startActivity(new Intent(this, LocaleActivity.class),
								ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
						super.finish();
					} catch (Exception err) {
						Log.e("exception", "" + err);
					}
				} else {
					startActivity(new Intent(this, LocaleActivity.class));
					super.finish();
				}
			} catch (OutOfMemoryError | NullPointerException | IllegalStateException
					| SecurityException err) {
				Log.e("exception", "" +err);

			} catch (RuntimeException err) {
				Log.e("exception", "" +err);
			} catch (Exception err) {
				Log.e("exception", "" +err);
			} catch (Throwable err) {
				Log.e("exception", "" +err);
				err.printStackTrace();
			}
			return true;
		case R.id.menu_report:
			vibrator.vibrate(50);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				try {
					startActivity(new Intent(this, ReportActivity.class),
							ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
					super.finish();
				} catch (Exception err) {
					Log.e("exception", "" + err);
				}
			} else {
				startActivity(new Intent(this, ReportActivity.class));
				super.finish();
			}
			return true;
		case R.id.action_report:

			vibrator.vibrate(50);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				try {
					startActivity(new Intent(this, ReportActivity.class),
							ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
					super.finish();

				} catch (Exception err) {
					Log.e("exception", "" + err);
				}
			} else {
				startActivity(new Intent(this, ReportActivity.class));
				super.finish();
			}
			return true;

		
		case R.id.action_whatsapp:
			vibrator.vibrate(50);
			SocialShareHelper.shareOnWhatsApp(this);
			return true;
		case R.id.action_fb:
			vibrator.vibrate(50);
			SocialShareHelper.shareOnFacebook(this);
			return true;
	
			case R.id.action_rateapp:
				vibrator.vibrate(50);
				SocialShareHelper.rateApp(this);
				return true;
		case R.id.menu_about:
			vibrator.vibrate(50);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				try {
					startActivity(new Intent(this, AboutActivity.class),
							ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
					super.finish();
				} catch (Exception err) {
					Log.e("exception", "" + err);
				}
			} else {
				// launchActivity already finishes through the override before super.finish() runs.
				launchActivity(AboutActivity.class);
				super.finish();
			}
			return true;
		case R.id.menu_exit:
			vibrator.vibrate(50);
			// Both dialog buttons share dialogClickListener, which tells them apart by the which
			// argument.
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.exitSure))
					.setPositiveButton(getString(R.string.btnOk),
							dialogClickListener)
					.setNegativeButton(getString(R.string.btnCancel),
							dialogClickListener).show();
			return true;
		case android.R.id.home: 
			// The action-bar up button returns to MainActivity, like back does.
			vibrator.vibrate(50);
			launchActivity(MainActivity.class);
			super.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * OK shows a thank-you toast and then finishes through the override with its transition;
	 * Cancel only closes the dialog and leaves the activity open.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Toast.makeText(BatteryActivity.this,
						getString(R.string.thanksExit),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		}
	};

	
}
