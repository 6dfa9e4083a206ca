package com.quavafen.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quavafen.Constants;
import com.quavafen.DateHelper;
import com.quavafen.MainActivity;
import com.quavafen.MoveEffectActivity;
import com.quavafen.PersistentDataStore;
import com.quavafen.R;
import com.quavafen.receiver.ShutdownReceiver;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps step state in static fields, so it outlives a single service instance. TYPE_STEP_COUNTER
 * reports a running total, so steps are the difference between consecutive readings.
 */
public class SensorListenerService extends Service implements SensorEventListener {

	public static final String NOTIFICATION_CHANNEL_ID = "StepCounterNotification";
	public static final int NOTIFICATION_ID = 1;
	// Saving the activity chunk to the storage every 200 steps or if there was no save for more than 5 minutes
	private static final int SAVE_STEPS_THRESHOLD = 200;
	private static final long INTERVAL_FIVE_MINUTES = 5;
	private static final int SHOW_NOTIFICATION_THRESHOLD = 10; //updates the notification every 10 steps

	private static final String ID_PREFIX = "stepCounter";
	private static final String WALKING = "walking";
	private static final long MICROSECONDS_IN_ONE_MINUTE = 1000000 * 60;

	private static volatile Date lastChunkSaveDate; // Time of last activity chunk save
	private static volatile Date lastStepDate; // Time of last step
	private static volatile int lastTotalStepCount = -1; //-1 means "not set"
	private static volatile Date today = DateHelper.now(); // The current date (time does not matter)
	private static volatile int todaysStepCount; // Current steps count for today
	private static volatile int unsavedStepCount; // Current unsaved steps count
	private static volatile int lastNotificationStepCount;

	private static final Object STEPS_MUTEX = new Object();
	private static final Object REGISTERED_INSTANCE_MUTEX = new Object();
	private static SensorListenerService registeredInstance;

	private final BroadcastReceiver shutdownReceiver = new ShutdownReceiver();

	public static void start(Context context, boolean startImmediately) {
		if (!PersistentDataStore.getIsActivityImportEnabled(context))
			return;

		//on API 26+ the service is started as a foreground service, unless it's flagged to be started immediately
		if (!startImmediately && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(new Intent(context, SensorListenerService.class));
		} else {
			context.startService(new Intent(context, SensorListenerService.class));
		}

	}

	/**
	 * The caller already holds ACTIVITY_STORAGE_MUTEX, and re-entering it is allowed. The chunk
	 * always starts at the previous save, so chunks never overlap.
	 */
	void saveCurrentStepsInChunk(int newStepsCount, Date dateNow) {
		synchronized (PersistentDataStore.ACTIVITY_STORAGE_MUTEX) {
			Date chunkStartingDate = lastChunkSaveDate; // The starting date time of the chunk is the last saved date time
			Date chunkEndingDate; // The end of the chunk
			int stepsKeptUnsaved; // Steps left for the next chunk
			int stepsDifference;

			// If there was a step and more than 6 minutes passed since the last save
			// then, we write data up to the (recorded) last step and keep the new steps unsaved
			// else we record all unsaved steps up to the current date and time
			if (lastStepDate != null && DateHelper.getMinutesDifference(chunkStartingDate, dateNow) > 6) {
				chunkEndingDate = lastStepDate;
				stepsKeptUnsaved = newStepsCount;
			} else {
				chunkEndingDate = dateNow;
				stepsKeptUnsaved = 0;
			}

			// Updating the number of unsaved steps mutually exclusively
			synchronized (STEPS_MUTEX) {
				// Example: 250 unsaved and 30 kept for the next chunk means 220 are written.
				stepsDifference = unsavedStepCount - stepsKeptUnsaved;
				unsavedStepCount = stepsKeptUnsaved;
			}

			writeChunk(chunkStartingDate, chunkEndingDate, stepsDifference);
			// The save point advances even when writeChunk writes nothing, so those minutes are
			// never written later.
			lastChunkSaveDate = chunkEndingDate;
		}
	}

	/**
	 * Counts of zero or less are skipped. The stored list is read, extended and written back,
	 * which relies on the caller holding the storage mutex.
	 */
	private void writeChunk(Date chunkStartingDate, Date chunkEndingDate, int steps) {
		if (steps > 0) {
			// The ID is built from the start and end epoch milliseconds, so it is unique per chunk
			// boundary.
			String activityID = ID_PREFIX + chunkStartingDate.getTime() + "_" + chunkEndingDate.getTime();
			MoveEffectActivity stepCountActivity = new MoveEffectActivity(activityID,
								chunkStartingDate, chunkEndingDate, WALKING, null, null, null,
								steps, null, true);

			List<MoveEffectActivity> savedActivities = PersistentDataStore.getStepActivities(this);
			savedActivities.add(stepCountActivity);
			PersistentDataStore.setStepActivities(savedActivities, this);
		}
	}

	/**
	 * Adds the sensor delta to the unsaved and today counts. Example: last total 1000, new reading
	 * 1030, so 30 steps are added.
	 */
	int updateCurrentSteps(int newSensorValue) {
		int newStepsCount;
		synchronized (STEPS_MUTEX) {
			newStepsCount = newSensorValue - lastTotalStepCount;
			// The first reading after a restart only sets the baseline, so steps taken while the
			// service was stopped are never counted.
			if (lastTotalStepCount <= -1) {
				// First measurement after a service restart?
				//skip recording this chunk, because we might have missed any steps between the service stop and the restart
			} else {

				Date dateNow = DateHelper.now();
				// On a new day only today's count and the notification mark restart. Unsaved steps
				// are kept so they still go into the next chunk.
				if (!DateHelper.isSameDay(today, dateNow)) {
					//today's steps count is restarted
					today = dateNow;
					todaysStepCount = 0;
					lastNotificationStepCount = 0;
				}

				//TODO check if we should also discard the difference if for any other reason the afterwards calculations are negative

				unsavedStepCount += newStepsCount;
				todaysStepCount += newStepsCount;
			}

			// The baseline moves on every reading, including the first one.
			lastTotalStepCount = newSensorValue;
		}

		return newStepsCount;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Date now = DateHelper.now();
		int newStepsCount = 0;
		if (event.values.length > 0) {
			// The step counter's running total arrives as a float and is truncated to int.
			newStepsCount = updateCurrentSteps((int) event.values[0]);
		}

		synchronized (PersistentDataStore.ACTIVITY_STORAGE_MUTEX) {
			// The first event starts the save clock, so the elapsed time is measured from here.
			if (lastChunkSaveDate == null)
				lastChunkSaveDate = now;

			long timeDifferenceInMinutes = calculateTimeElapsedInMinutesSinceLastSave(now);

			// A save happens above 200 unsaved steps, or after more than 5 whole minutes since the
			// last save.
			if (unsavedStepCount > SAVE_STEPS_THRESHOLD
					|| timeDifferenceInMinutes > INTERVAL_FIVE_MINUTES) {
				saveCurrentStepsInChunk(newStepsCount, now);
			}

			lastStepDate = now;
		}

		//updates the notification every SHOW_NOTIFICATION_THRESHOLD steps
		if (event.values.length > 0 && todaysStepCount - lastNotificationStepCount > SHOW_NOTIFICATION_THRESHOLD) {
			lastNotificationStepCount = todaysStepCount;
			showNotification();
		}
	}

	private long calculateTimeElapsedInMinutesSinceLastSave(Date now) {
		return DateHelper.getMinutesDifference(lastChunkSaveDate, now);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		reRegisterSensor();
		registerBroadcastReceiver();
		// After startForegroundService on API 26+, startForeground must be called soon.
		// showNotification does that here.
		showNotification();

		// START_STICKY lets the system recreate the service after it is killed, which calls
		// onStartCommand and registers the sensor again.
		return START_STICKY;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each refresh reposts the same NOTIFICATION_ID, so the existing notification is updated
	 * rather than a second one added.
	 */
	private void showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//for API 26+, the service runs in the foreground with the notification
			startForeground(NOTIFICATION_ID, getNotification(this));
		} else {
			// Show the notification on the top of all applications (even when using the app)
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, getNotification(this));
		}
	}

	private Notification getNotification(Context context) {

		int steps = todaysStepCount;
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

		// Showing the notification on the top of all applications (even when using the app)
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			//notifications need a channel on API 26+

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Calling createNotificationChannel again with the same ID is allowed. Importance and
			// sound are kept as set at the first creation.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);

			channel.setImportance(NotificationManager.IMPORTANCE_MIN);
			channel.enableLights(false);
			channel.enableVibration(false);
			channel.setBypassDnd(false);
			channel.setSound(null, null);
			nm.createNotificationChannel(channel);

			Notification.Builder builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);

			builder.setContentTitle(context.getString(R.string.steps_message))
					.setContentText(numberFormat.format(steps) + " " + context.getString(R.string.steps))
					.setOngoing(true)
					.setShowWhen(false)
					.setSmallIcon(R.drawable.ic_logo)
					.setContentIntent(PendingIntent.getActivity(context, 0,
							new Intent(context, MainActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			notification = builder.build();

		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

			builder.setContentTitle(context.getString(R.string.steps_message))
					.setContentText(numberFormat.format(steps) + " " + context.getString(R.string.steps))
					.setOngoing(true)
					.setShowWhen(false)
					.setSmallIcon(R.drawable.ic_logo)
					.setContentIntent(PendingIntent.getActivity(context, 0,
							new Intent(context, MainActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT));

			notification = builder.build();
		}

		return notification;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		//when the user swipes the app from the recent tasks, we set the service to be restarted after 0.5 seconds
		setAlarmToRestartService(500);
	}

	/**
	 * Starts this service again after "when" milliseconds. Used for: - starting the
	 * service sometime again when the user swipes this app away from the recent tasks
	 *
	 * @param when in milliseconds
	 */
	private void setAlarmToRestartService(long when) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// setAndAllowWhileIdle lets the alarm fire during Doze on API 23+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setAndAllowWhileIdle(AlarmManager.RTC,
					System.currentTimeMillis() + when,
					PendingIntent.getService(this, Constants.SET_ALARM, new Intent(this, SensorListenerService.class),
							PendingIntent.FLAG_IMMUTABLE));
		} else {
			am.set(AlarmManager.RTC,
					System.currentTimeMillis() + when,
					PendingIntent.getService(this, Constants.SET_ALARM, new Intent(this, SensorListenerService.class),
							PendingIntent.FLAG_ONE_SHOT));
		}
	}

	/**
	 * Unregisters the previous instance so that only one listener receives events. Today's count
	 * is restored from storage only when memory has none and the stored date is today.
	 */
	private void reRegisterSensor() {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		synchronized (REGISTERED_INSTANCE_MUTEX) {
			if (registeredInstance != null) {
				try {
					sm.unregisterListener(registeredInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Date dateFromStorage = PersistentDataStore.getSavedDayStepCountDate(this);
			if (todaysStepCount == 0 && dateFromStorage != null && DateHelper.isSameDay(DateHelper.now(), dateFromStorage)) {
				today = dateFromStorage;
				todaysStepCount = PersistentDataStore.getSavedDayStepCount(this);
			}
			registeredInstance = this;

			// The last argument is the max report latency in microseconds: 5*60*1000*1000 =
			// 300,000,000, which is 5 minutes. It lets the sensor batch events and fits in an int.
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL, 5 * 60 * 1000 * 1000);
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(shutdownReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("SensorListener", "destroyed sensor listener");

		try {
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(this);
			unregisterReceiver(shutdownReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (REGISTERED_INSTANCE_MUTEX) {
			// Only the registered instance persists the count, so an older instance destroyed
			// after a newer one registered does not overwrite it.
			if (registeredInstance == this) {
				registeredInstance = null;
				//storing today's steps and the date, so that we can restore the steps on a later start
				PersistentDataStore.setSavedDayStepCountDate(today, this);
				PersistentDataStore.setSavedDayStepCount(todaysStepCount, this);
			}
		}
	}

}
