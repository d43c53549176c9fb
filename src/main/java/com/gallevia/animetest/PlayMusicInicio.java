/*
 * Menu music service that loops the preguntas raw track in a single MediaPlayer. MainActivity both
 * starts and binds it: the start request makes onStartCommand begin playback, and the binder hands
 * out this instance so the activity can pause and resume it around its own lifecycle and options
 * dialog, and stop it from the exit dialog. The length field carries the playback position from
 * pauseMusic to resumeMusic.
 */
package com.gallevia.animetest;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class PlayMusicInicio extends Service{

	MediaPlayer player;
	private final IBinder mBinder = new ServiceBinder();
	/**
	 * Position in ms captured at the last pause; it is 0 until the first pause.
	 */
	private int length = 0;
	
    @Override
    public void onCreate() {
        super.onCreate();

        player = MediaPlayer.create(this, R.raw.preguntas);
        player.setLooping(true); // Set looping
        player.setVolume(100,100);
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public void onStop() {

    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	return mBinder;
    }
 
    public class ServiceBinder extends Binder {
        PlayMusicInicio getService() { 
        	return PlayMusicInicio.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
    	if(player != null)
    		player.start();
    	
        // START_STICKY asks the system to recreate the service after it is killed, with onCreate
        // building a fresh player.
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

    public void pauseMusic() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                // The position is saved only when something was playing, so calling pause twice
                // keeps the first saved value.
                length = player.getCurrentPosition();
            }
        }
    }

    public void resumeMusic() {
        if (player != null) {
            if (!player.isPlaying()) {
                // Seeks to the saved position before starting; when the player is already playing
                // the call does nothing.
                player.seekTo(length);
                player.start();
            }
        }
    }
 
    /**
     * Releases the player and sets it to null, after which start and resume requests do nothing
     * until a new service instance runs onCreate.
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
	public void onLowMemory() {
		
	}
}
