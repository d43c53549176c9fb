/*
 * Background service that loops the musica raw track in a single MediaPlayer. Starting it begins
 * playback in onStartCommand. Binding returns a ServiceBinder through which clients reach this
 * instance and call pauseMusic, resumeMusic or stopMusic, with length holding the position between
 * a pause and the next resume.
 */
package com.gallevia.animetest;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class PlayMusicPreguntas extends Service {

	MediaPlayer player;
	private final IBinder mBinder = new ServiceBinder();
	/**
	 * Saved playback position in ms; resumeMusic seeks here, so it stays 0 until the first pause.
	 */
	private int length = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		player = MediaPlayer.create(this, R.raw.musica);
		player.setLooping(true);
		player.setVolume(100,100);
	}

	public IBinder onUnBind(Intent arg0) {
		return null;
	}

	public class ServiceBinder extends Binder {
		PlayMusicPreguntas getService() {
			return PlayMusicPreguntas.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		if(player != null)
			player.start();
		
		// START_STICKY asks the system to recreate the service if it is killed, and onCreate then
		// prepares a new player.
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
		// Resume acts only on a stopped-but-not-released player; after stopMusic the player is
		// null and the call does nothing.
		if (player != null && !player.isPlaying()) {
			player.seekTo(length);
			player.start();
		}
	}

	/**
	 * Releases the player for good within this instance; onDestroy repeats the same cleanup only
	 * if stopMusic has not already run.
	 */
	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

    @Override
    public void onDestroy(){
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
