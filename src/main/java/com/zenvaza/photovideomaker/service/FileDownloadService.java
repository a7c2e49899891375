package com.zenvaza.photovideomaker.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import core.music.app.download.DownloadItem;
import core.music.app.download.DownloadQueue;

import com.zenvaza.photovideomaker.activity.OnlineMusicActivtiy;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Runs in the foreground and walks the shared DownloadQueue on its own thread.
 */
public class FileDownloadService extends Service {
	public boolean 				running = true;
	public DownloadThread      	downloadThread = new DownloadThread();

	public void cancelDownload() {
		try {
			if(downloadThread!=null)
				downloadThread.interrupt();
			// Clearing the flag ends the loop on its next check; the interrupt only cuts short the
			// one-second sleep, and the resulting exception is caught inside the loop.
			running = false;
			// The same service intent, request code and flags as onTaskRemoved's, so the restart it
			// scheduled is the one cancelled.
			Intent intent = new Intent(getApplicationContext(),getClass()).setPackage(getPackageName());
			PendingIntent sender = PendingIntent.getService(getApplicationContext(), 1, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			sender.cancel();
			AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onDestroy() {
		// Ends the download thread's loop, whoever stops the service.
		running = false;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Intent notificationIntent = new Intent(getApplicationContext() , OnlineMusicActivtiy.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		// Android 8.0 and later show a foreground service's notification only on a channel.
		NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("downloads", NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.download_music)).build());
		startForeground(1,
				new NotificationCompat.Builder(getApplicationContext(), "downloads")
		        .setSmallIcon(R.drawable.notification_icon_48)
		        .setOngoing(true).setContentTitle("Title")
		        .setContentText("Text")
		        .setContentIntent(contentIntent).build());


		if (downloadThread != null) {
			// A Thread can be started only once, so repeated start commands must not call start
			// again after the first.
			if (downloadThread.getState() == Thread.State.NEW)
				downloadThread.start();
		}

		// Asks the system to recreate the service after it is killed, with a null intent.
		return START_STICKY;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// Schedule a restart of this service one second after the task is removed
		Intent restartServiceIntent = new Intent(getApplicationContext(), FileDownloadService.class);
		restartServiceIntent.setPackage(getPackageName());

		// Request code 1 and the one-shot flag mean a single pending restart, used once when it
		// fires.
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	public class DownloadThread extends Thread
	{
		@Override
		public void run() {
			// Every second, start the next queued download; stop the service when the queue is empty
			while (FileDownloadService.this.running) {
				try {
					Thread.sleep(1000);
					// Starts at most one item per one-second tick and never waits for it; position
					// counts the started items at the head of the list (each leaves it when done), so
					// an item is never started twice.
					if (DownloadQueue.items != null && DownloadQueue.items.size() > 0
							&& DownloadQueue.items.size() > DownloadQueue.position) {
						DownloadItem item = DownloadQueue.items.get(DownloadQueue.position);
						DownloadQueue.position++;
						item.task.execute(new String[]{item.url, item.path, item.name});
						continue;
					}
					// Only a list that is empty stops the service; once every item has been
					// started but the list is still non-empty, the loop keeps ticking with nothing
					// to do.
					if (DownloadQueue.items != null && DownloadQueue.items.size() == 0) {
						DownloadQueue.position = 0;
						FileDownloadService.this.cancelDownload();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
