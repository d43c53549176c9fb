/*
 * Background service that loops the creditos raw track in a single MediaPlayer. Starting it begins
 * playback in onStartCommand, and binding to it gives clients the instance through ServiceBinder
 * so they can call pauseMusic, resumeMusic or stopMusic directly.
 */
package com.gallevia.animetest;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class PlayMusicCreditos extends Service {

	MediaPlayer player;
	private final IBinder mBinder = new ServiceBinder();
	/**
	 * Position in ms saved by pauseMusic and passed to seekTo by resumeMusic; it starts at 0, the
	 * beginning of the track.
	 */
	private int length = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		player = MediaPlayer.create(this, R.raw.creditos);
		player.setLooping(true);
		player.setVolume(100, 100);
	}

	public IBinder onUnBind(Intent arg0) {
		return null;
	}

	public class ServiceBinder extends Binder {
		PlayMusicCreditos getService() {
			return PlayMusicCreditos.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		if (player != null)
			player.start();

		// START_STICKY asks the system to recreate the service if it is killed, and onCreate then
		// builds a new player.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	public void onPause() {
		pauseMusic();
	}

	public void onResume() {
		resumeMusic();
	}

	public void onStop() {
	}

	public void pauseMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			length = player.getCurrentPosition();
		}
	}

	public void resumeMusic() {
		if (player != null && !player.isPlaying()) {
			player.seekTo(length);
			player.start();
		}
	}

	/**
	 * After stopMusic the player is gone and only a new service instance builds another in
	 * onCreate; until then onStartCommand and resumeMusic do nothing.
	 */
	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onLowMemory() {

	}
}
