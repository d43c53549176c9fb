/*
 * Shows a credits screen with a looping background track, played only while the "musica" setting
 * in the "Settings" preferences is on. Tapping the background opens a web link. The back button
 * and the back key both finish this activity and start MainActivity, and the volume keys control
 * the music stream. The player is created in onCreate, paused in onPause, restarted in onResume,
 * and stopped and released in onDestroy.
 */
package com.gallevia.animetest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class Creditos extends Activity {

    /**
     * Stays null when the "musica" setting was off during onCreate.
     */
    private MediaPlayer musica;
    private SharedPreferences sp;
    private AudioManager audio;
    private boolean paused=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.creditos);
        sp =getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The setting defaults to true when it is absent, so music plays unless it was stored as
        // false.
        if(sp.getBoolean("musica", true)){
            musica= MediaPlayer.create(Creditos.this, R.raw.creditos);
            musica.setLooping(true);
            musica.start();
        }
        // setStatusBarColor needs API 21 or later, and it takes effect only after
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added and translucent status is cleared.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        
        LinearLayout fondo=(LinearLayout) findViewById(R.id.fondo_creditos);
    	fondo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent()
			        .setAction(Intent.ACTION_VIEW)
			        .addCategory(Intent.CATEGORY_BROWSABLE)
			        .setData(Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
				startActivity(intent);
				
			}
		});
        
        Button volver= (Button) findViewById(R.id.creditos_volver);
        
    	volver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { //Al pinchar sobre el boton, vuelve a MainActivity.
				
				Intent info= new Intent(Creditos.this, MainActivity.class);
	            // Finishing first keeps this screen off the back stack, so pressing back from
	            // MainActivity does not return here.
	            finish();
	            startActivity(info);
			}
		});
    	
    	audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }
        
    protected  void onPause(){
    	super.onPause();
    	  if (musica!=null ){
	            if(sp.getBoolean("musica", true))
	            	musica.pause();
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        paused=true;

        if (paused && sp.getBoolean("musica", true)){
            musica.start();
        }
    }

    
    protected  void onDestroy(){
    	super.onDestroy();
    	  // Catching IllegalStateException from stop() or release() lets onDestroy finish quietly.
    	  try{
    	        if (musica!=null){
    	        	musica.stop();
    	        	musica.release();
    	        }
    	    } catch (IllegalStateException e){
    	        //No hace falta que hagas nada
    	    }
    }
	
    @Override
    public boolean onKeyDown(int  keyCoder, KeyEvent event){
    	// Back and the two volume keys return true to consume the event, and any other key returns
    	// false so the system handles it.
    	switch(keyCoder){
    	case KeyEvent.KEYCODE_BACK:
    		Intent info=new Intent(Creditos.this, MainActivity.class);
    		finish();
    		startActivity(info);
    		return true;
    	case KeyEvent.KEYCODE_VOLUME_UP: 
    	    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
    	        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    	        return true;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
    	        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    	        return true;
    	}
    	return false;
    }
   
}
