/*
 * Shows answer statistics stored in the "Settings" preferences: correct answers for each of topics
 * A to D, their total, and the percentage of answered questions that were correct. It also offers
 * leaderboard and achievements buttons backed by a Play Games GoogleApiClient. Both buttons are
 * shown when the client connects. They are hidden on suspension, on connection failure, on any
 * exception while opening either screen, and when a result code of 10001 comes back. Background
 * music follows the "musica" setting through the lifecycle. The back button and back key return to
 * MainActivity, and the volume keys adjust the music stream.
 */
package com.gallevia.animetest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Estadisticas extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Built in onCreate, used by both button handlers and by onActivityResult, and disconnected in
     * onDestroy.
     */
    GoogleApiClient mGoogleApiClient;
    private MediaPlayer musica;
    private SharedPreferences sp;
    private AudioManager audio;
    /**
     * Every path in this class sets both buttons to the same visibility together.
     */
    private Button marcador, logros;
    private boolean paused=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estadisticas);
        sp =getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if(sp.getBoolean("musica", true)){
            musica= MediaPlayer.create(Estadisticas.this, R.raw.multitudes);
            musica.setLooping(true);
            musica.start();
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
        
        // Connects only if "primeraCon" was stored as false. When the key is absent it defaults to
        // true, so no connection is attempted.
        if(!sp.getBoolean("primeraCon", true)){
        	mGoogleApiClient.connect();
        }

        audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        marcador = (Button) findViewById(R.id.marcadores);
        logros = (Button) findViewById(R.id.logros);
        
        // connect() works asynchronously, so this shows the buttons only if the client already
        // reports connected. Otherwise onConnected shows them once the connection completes.
        if(mGoogleApiClient.isConnected()){
            marcador.setVisibility(View.VISIBLE);
            logros.setVisibility(View.VISIBLE);
        }
        
        TextView tema_a=(TextView) findViewById(R.id.estad_temaA);
        TextView tema_b=(TextView) findViewById(R.id.estad_temaB);
        TextView tema_c=(TextView) findViewById(R.id.estad_temaC);
        TextView tema_d=(TextView) findViewById(R.id.estad_temaD);
        TextView total=(TextView) findViewById(R.id.estad_tot);
    	TextView porcentaje=(TextView) findViewById(R.id.porcentaje);
    	Button volver=(Button) findViewById(R.id.estad_volver);
        
    	
        // Missing keys read as 0, so a fresh install shows zeros everywhere.
        tema_a.setText(String.valueOf(sp.getInt("bienTemaA", 0)));
        tema_b.setText(String.valueOf(sp.getInt("bienTemaB", 0)));
        tema_c.setText(String.valueOf(sp.getInt("bienTemaC", 0)));
        tema_d.setText(String.valueOf(sp.getInt("bienTemaD", 0)));
        
        marcador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		// Both Play Games screens use request code 1. Any exception while building or
            		// launching the intent shows an error toast and hides both buttons.
            		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_points)), 1);
            	} catch(Exception e){
            		Toast.makeText(Estadisticas.this, R.string.error_conectar_playgames, Toast.LENGTH_SHORT).show();
            		marcador.setVisibility(View.INVISIBLE);
                    logros.setVisibility(View.INVISIBLE);
            	}
            }
        });
        
        logros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 1);
            	}catch(Exception e){
            		Toast.makeText(Estadisticas.this, R.string.error_conectar_playgames, Toast.LENGTH_SHORT).show();
                	marcador.setVisibility(View.INVISIBLE);
                    logros.setVisibility(View.INVISIBLE);
            	}
            }
      
        });
        
        //Al pinchar sobre el boton, vuelve a MainActivity.
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				
            	Intent info= new Intent(Estadisticas.this, MainActivity.class);
                finish();
                startActivity(info);
            }
        });
        
        // bCor is the sum of correct answers over the four topics, and tContestadas is the sum of
        // questions answered.
        int bCor=sp.getInt("bienTemaA", 0) + sp.getInt("bienTemaB", 0) + sp.getInt("bienTemaC", 0) + sp.getInt("bienTemaD", 0);
        int tContestadas=sp.getInt("totTemaA", 0) + sp.getInt("totTemaB", 0) + sp.getInt("totTemaC", 0) + sp.getInt("totTemaD", 0);
        total.setText(String.valueOf(bCor));

        // The zero check avoids dividing by zero when nothing has been answered. Multiplying
        // before dividing keeps the result: 7 correct of 9 answered gives 700 / 9 = 77, shown as
        // "77 %", whereas 7 / 9 first would give 0.
        if( tContestadas != 0){
            porcentaje.setText(String.valueOf(bCor *100 / tContestadas)+" %");
        } else { porcentaje.setText("0 %");
        }
        
    }
    
    protected void onActivityResult(final int  requestCode, final int  responseCode,final Intent intent) {
    	// The request code is ignored. A result code of 10001 from either screen disconnects the
    	// client and hides both buttons, which stay hidden until a later onConnected.
    	if ( responseCode == 10001 ){
    		mGoogleApiClient.disconnect();
    		marcador.setVisibility(View.INVISIBLE);
            logros.setVisibility(View.INVISIBLE);
    	}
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
    	// The client is disconnected on every destroy, even if connect() was never called.
    	mGoogleApiClient.disconnect();
    	if ( musica!=null ){
	      	  musica.stop();
	      	  musica.release();
    	}
    }    
 
    @Override
    public void onConnected(Bundle connectionHint) {
        marcador.setVisibility(View.VISIBLE);
        logros.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    	marcador.setVisibility(View.INVISIBLE);
        logros.setVisibility(View.INVISIBLE);
        // Hides both buttons and asks to reconnect; onConnected makes them visible again once that
        // succeeds.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	// A failure only hides the buttons, with no retry and no resolution attempt.
    	marcador.setVisibility(View.INVISIBLE);
        logros.setVisibility(View.INVISIBLE);
    }
	
    @Override
    public boolean onKeyDown(int  keyCoder, KeyEvent event){
    	// Back finishes and returns to MainActivity. The volume keys raise or lower STREAM_MUSIC
    	// and show the volume UI. These three keys are consumed, and any other key returns false
    	// for default handling.
    	switch(keyCoder){
    	case KeyEvent.KEYCODE_BACK:
    		Intent info=new Intent(Estadisticas.this, MainActivity.class);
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
