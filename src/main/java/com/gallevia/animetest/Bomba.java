/*
 * Runs a pass-the-bomb quiz round. Players take turns answering four-option questions while a
 * shared countdown runs, and a correct answer hands the bomb to the next player still in play.
 * When the countdown ends, the holder is eliminated; once only two players remain, the other one
 * is named winner. onCreate reads the themes, player count and names from the intent extras,
 * builds the player strip and starts SimpleTask, which loads the questions off the UI thread and
 * then shows the start dialog. From there control cycles through plantearPregunta, the answer
 * buttons, comprobar and iniciarBomba, whose CountDownTimer drives the glow stages, tick sounds
 * and the explosion dialogs, with NJugadorActual, jugadores, NJugadores, tiempoRestante and
 * dialogoActivo carrying the state across these steps and across onPause and onResume.
 */
package com.gallevia.animetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Bomba extends Activity implements IUnityAdsListener{
	/**
	 * Question numbers (1-based, boxed as Integer) already drawn in the current cycle;
	 * plantearPregunta empties it once it holds TOTAL_PREGUNTAS entries.
	 */
	private ArrayList dados;
	/**
	 * Filled by cargarPreguntas: preguntas[k] is a statement and opciones[k][0] is its correct
	 * answer, followed by the three others.
	 */
	private String[] preguntas;
	private String[][] opciones;
	private LinearLayout contenedorRespuestas;
	private Button[] botones=new Button[4];
	private TextView enunciado;
	/**
	 * 100 questions per active theme, so one to four themes give 100 to 400.
	 */
	private int TOTAL_PREGUNTAS;
	/**
	 * 1-based number of the button showing opciones[indice][0] for the current question; comprobar
	 * compares the clicked button number with it.
	 */
	private int correcta;
	private boolean[] temas;
	private Bundle bundle;
	private MediaPlayer bomba,correcto,ticTac,sonidoResultado,ticTacRap;
	private HorizontalScrollView scroll;
	/**
	 * Player name labels in the order of the extras jugador1..jugadorN; their indices match
	 * jugadores and fondos.
	 */
	ArrayList<TextView> jugadoresView=new ArrayList<>();
	/**
	 * Index in jugadoresView of the player who holds the bomb.
	 */
	private int NJugadorActual;
	/**
	 * Players still in the game; eliminarJugador lowers it, and it is multiplied by tiempoBomba to
	 * size a fresh bomb.
	 */
	private int NJugadores;
	/**
	 * True while the player at that index has not been eliminated; pasarJugador skips false
	 * entries.
	 */
	private boolean[] jugadores;
	private String jugadorActual;
	/**
	 * Whole seconds left at the last tick; after onPause or a correct answer, the timer is rebuilt
	 * from this value.
	 */
	private int tiempoRestante;
	/**
	 * Seconds of bomb time per remaining player, so 4 players give 80 s before the random bonus.
	 */
	private final int tiempoBomba=20;
	private SharedPreferences sp;
	private AudioManager audio;
	/**
	 * Label backgrounds by player index, reapplied in every onResume to the players still in the
	 * game.
	 */
	private Drawable[] fondos;
	ImageView titulo;
	private boolean isPremium=false;
	/**
	 * Set by onPause so that onResume restarts sound and timer only after a real pause, not on the
	 * first start.
	 */
	boolean pause=false;
	/**
	 * True while a game dialog is on screen; onResume then leaves the countdown stopped, because
	 * the dialog's own button restarts it.
	 */
	boolean dialogoActivo;
	private ImageView imagenBomba;
	private ImageView imagenRojo;
	private AnimationDrawable brillar;
	private AnimationDrawable fondoRojo;
	CountDownTimer cuentaAtras;
	/**
	 * One title image per active theme, in the order dbz, naruto, bleach, onepiece; index k
	 * matches the k-th block of 100 questions.
	 */
	List <Drawable>titulos=new ArrayList<>();
	Dialog dialogoInicio;
	 /**
	  * Builds the screen and game state from the intent extras, then starts SimpleTask; no
	  * question is set and no bomb runs until that task's onPostExecute.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.bomba); 
	        if(!isPremium){
	        	 UnityAds.initialize(Bomba.this, "YOUR_UNITY_GAME_ID", this);
	            }
	        dialogoActivo=false;
	        ticTac=MediaPlayer.create(this,R.raw.tictac);
	        // Both tick sounds loop until paused; the fast one takes over from the slow one once a
	        // quarter of the full bomb time is left.
	        ticTac.setLooping(true);
	        ticTacRap=MediaPlayer.create(this,R.raw.tictacrap);
	        ticTacRap.setLooping(true);
	        bomba=MediaPlayer.create(this,R.raw.bomba);
	    	titulo=(ImageView)findViewById(R.id.titulo);
	        audio =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	     	bundle=this.getIntent().getExtras();
	     	// The Settings preferences hold the premium flag and the sonido switch, and every read
	     	// of sonido in this class defaults to true.
	     	sp=getSharedPreferences("Settings",Context.MODE_PRIVATE);
		     isPremium=sp.getBoolean("premium", false);
	     	// The screen stays on while this activity is visible, so the display does not time out
	     	// during a running countdown.
	     	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	     	LinearLayout layout;
			 // Theme flags come from the extras tema1..tema4; a missing key reads as false.
			 temas =new boolean[]{bundle.getBoolean("tema1"),bundle.getBoolean("tema2"),bundle.getBoolean("tema3"),bundle.getBoolean("tema4")};
	     	scroll=(HorizontalScrollView)findViewById(R.id.scroll_jugadores);
	     	layout=(LinearLayout)findViewById(R.id.contenedor_jugadores1);
	     	imagenBomba=(ImageView)findViewById(R.id.imagen_bomba);
	     	imagenRojo=(ImageView)findViewById(R.id.fondo_rojo);
	     	contenedorRespuestas=(LinearLayout)findViewById(R.id.contenedor_respuestas);
	     	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	     	    this.getApplicationContext().getDrawable(R.drawable.jugador1);
	     	}
	     	fondos=new Drawable[]{
	     			ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador1),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador2),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador3),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador4),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador5),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador6),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador7),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador8),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador9),ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador10)};	     	
	     	// titulos receives images only for the active themes, in the same order as the
	     	// question blocks that cargarPreguntas builds.
	     	if(temas[0]){
	     		titulos.add(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titulo_dbz));
	     	}
	     	if(temas[1]){
	     		titulos.add(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titulo_naruto));
	     	}
	     	if(temas[2]){
	     		titulos.add(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titulo_bleach));
	     	}
	     	if(temas[3]){
	     		titulos.add(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titulo_onepiece));
	     	}
     		NJugadorActual=0;
		 	NJugadores=bundle.getInt("Njugadores");
	     	int numeroTemas=0;
     		for(int i=0;i<4;i++){
	     		// Example: with tema1 and tema3 active this gives 200, so question numbers run
	     		// from 1 to 200.
	     		if(temas[i]) numeroTemas+=100;
	     	}
     		TOTAL_PREGUNTAS=numeroTemas;
	     	dados=new ArrayList(numeroTemas);
	     	jugadores=new boolean[NJugadores];
	     	// Player i (1-based) gets the name under the key "jugador"+i and the background
	     	// fondos[i-1], so at most the 10 entries of fondos can be indexed; each player starts
	     	// in play and dimmed to 0.7.
	     	for(int i=1;i<=NJugadores;i++){
	     		String clave="jugador"+i;
	     		jugadores[i-1]=true;
	     		TextView textoJugador=(TextView)getLayoutInflater().inflate(R.layout.textview_jugador, layout, false); 
	     	    textoJugador.setText(bundle.getString(clave));
	     	    textoJugador.setBackgroundDrawable(fondos[i-1]);
	     		textoJugador.setAlpha(0.7f);
	     	    jugadoresView.add(textoJugador);
	     		layout.addView(textoJugador);
	     	}
	        // The first player starts with the bomb and is the only label at full opacity.
	        jugadorActual=jugadoresView.get(0).getText().toString();
	        jugadoresView.get(0).setAlpha(1.0f);
	        enunciado=(TextView)findViewById(R.id.enunciado);
	        botones=new Button[]{(Button)findViewById(R.id.boton1),(Button)findViewById(R.id.boton2),(Button)findViewById(R.id.boton3),
	        		(Button)findViewById(R.id.boton4)};
	        // SimpleTask loads the questions in the background and then shows the start dialog;
	        // plantearPregunta reads preguntas, so no question can be set before the task
	        // finishes.
	        ProgressDialog prgDialog=new ProgressDialog(Bomba.this);
	        prgDialog.setMessage(getString(R.string.loading));
	    	SimpleTask simple=new SimpleTask(prgDialog,this);
	    	simple.execute();
	        	// Each answer button disables the other three before comprobar runs, so only the
	        	// clicked button stays enabled until plantearPregunta re-enables all four.
	        	botones[0].setOnClickListener(new View.OnClickListener() {
				@Override
 				public void onClick(View v) {
					botones[1].setEnabled(false);
					botones[2].setEnabled(false);
					botones[3].setEnabled(false);
					comprobar(1);
				}
			});
	        	botones[1].setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
						botones[0].setEnabled(false);
						botones[2].setEnabled(false);
						botones[3].setEnabled(false);
						comprobar(2);
					}
				});
	        	botones[2].setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
						botones[1].setEnabled(false);
						botones[0].setEnabled(false);
						botones[3].setEnabled(false);
						comprobar(3);
					}
				});
	        	botones[3].setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
						botones[1].setEnabled(false);
						botones[2].setEnabled(false);
						botones[0].setEnabled(false);
						comprobar(4);
					}
				});
	        	// Consuming every touch stops manual scrolling of the player strip; only
	        	// pasarJugador moves it, through smoothScrollTo.
	        	scroll.setOnTouchListener(new View.OnTouchListener() {			
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				return true;
	    			}
	    		});
	 
	    }
	 
		/**
		 * Picks an unasked question and shows its statement and theme title. It then places the
		 * four options on the buttons in random order and records which button holds the correct
		 * one.
		 */
		public void plantearPregunta(){

		  int num=0;
		  // Once every question has been asked, the draw starts over.
		  if(dados.size()>=TOTAL_PREGUNTAS) dados.clear();
			do{
		  // Draws from 1..TOTAL_PREGUNTAS until it finds a number not in dados, so each question
		  // is asked once before any is asked again.
		  num=random(TOTAL_PREGUNTAS,1);
			}while(dados.contains(num));
			dados.add(num);
			// Question numbers are 1-based, while the arrays are 0-based.
			int indice=num-1;
			enunciado.setText(preguntas[indice]);
			// The block of 100 that the number falls in selects the title: with tema2 and tema4
			// active, 150 is in the second block and shows titulos.get(1), the onepiece image.
			if (num <= 100) {
				titulo.setImageDrawable(titulos.get(0));
			} else if (num <= 200) {
				titulo.setImageDrawable(titulos.get(1));
			} else if (num <= 300) {
				titulo.setImageDrawable(titulos.get(2));
			} else if (num <= 400) {
				titulo.setImageDrawable(titulos.get(3));
			}
			// La primera opción es la correcta; se coloca en un botón aleatorio
			ArrayList aleatoria=new ArrayList();
			// Draws a permutation of 1..4, and option i goes to button num-1. Example: draws 3, 1,
			// 4, 2 put the correct option on button 3, so correcta becomes 3.
			for(int i=0;i<4;i++){
				do{
					num=random(4,1);
				}while(aleatoria.contains(num));
				aleatoria.add(num);
				botones[num-1].setText(opciones[indice][i]);
                // Colour and enabled state use i rather than num-1, which still covers all four
                // buttons over the loop.
                botones[i].setTextColor(Color.BLACK);
				botones[i].setEnabled(true);
				if(i==0) correcta=num;
			}
		}
		/**
		 * Shows the result of the chosen answer in a cambio_bomba dialog placed near the top of
		 * the window. A correct answer stops the timer and passes the bomb, while a wrong one
		 * leaves the timer running and gives the same player a new question after 3 s.
		 */
		private void comprobar(int opcionElegida){
			Dialog dialog=new Dialog(Bomba.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.cambio_bomba);
			dialog.getWindow().setBackgroundDrawable(null);
			android.view.WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.TOP;
			wmlp.y = 150;
			final LinearLayout contenedor=(LinearLayout)dialog.getWindow().findViewById(R.id.contenedor_botones);
			Button boton=(Button)dialog.getWindow().findViewById(R.id.ok);
			ImageView imagen=(ImageView)dialog.getWindow().findViewById(R.id.resultado_imagen);
			TextView resultado=(TextView)dialog.getWindow().findViewById(R.id.resultado_texto);
			TextView cambio=(TextView)dialog.getWindow().findViewById(R.id.resultado_cambio);
			// dialogoActivo stays true until the continue button is pressed, so an onResume in
			// between does not restart the timer.
			if(opcionElegida==correcta){
				dialogoActivo=true;
				// The old holder is dimmed before pasarJugador highlights the next one, so
				// jugadorActual and NJugadorActual already name the new holder in the dialog
				// below.
				jugadoresView.get(NJugadorActual).setAlpha(0.7f);
				pasarJugador();
				if(sp.getBoolean("sonido", true)){
					if(ticTacRap!=null)
						if(ticTacRap.isPlaying()) ticTacRap.pause();
					if(ticTac!=null)
						if(ticTac.isPlaying()) ticTac.pause();
					if(correcto!=null) correcto.release();
					// Any earlier correct-answer player is released before a new one is created
					// for this play.
					correcto=MediaPlayer.create(this,R.raw.correcto);
					correcto.start();
				}
				// Cancelling freezes tiempoRestante at its last tick; the continue button resumes
				// from that value without a bonus.
				cuentaAtras.cancel();
				imagen.setImageResource(R.drawable.ok);
				resultado.setText(R.string.correcto_pasalo);
				cambio.setText(jugadorActual);
				cambio.setBackgroundDrawable(jugadoresView.get(NJugadorActual).getBackground());
				boton.setText(R.string.continuar);
				boton.setOnClickListener(new View.OnClickListener() {

					@Override
	 				public void onClick(View v) {
						if(sp.getBoolean("sonido", true)){
								// Fast ticking resumes when less than a quarter of the full time
								// is left, for example under 20 s with 4 players.
								if(tiempoRestante<((NJugadores*tiempoBomba)/4))
							 {
								ticTacRap.start();
							}
								else{
									ticTac.start();
								}
						}
						// cambioTurno false keeps the current glow stage and adds no bonus
						// seconds.
						iniciarBomba(tiempoRestante,false);
						dialog.dismiss();
						plantearPregunta();
						dialogoActivo=false;
					}
				});
				dialog.show();
				dialog.setCancelable(false);
			}
			else{
				imagen.setImageResource(R.drawable.puntuacion0_dbz);
				resultado.setText(R.string.incorrecto);
				// Removing the button container and the next-player label leaves only the image
				// and the "incorrect" text in this dialog.
				LinearLayout layout=(LinearLayout)dialog.getWindow().findViewById(R.id.contenedor);
				layout.removeView(contenedor);
				layout.removeView(cambio);
				dialog.show();
				dialog.setCancelable(false);
				// A single 3 s tick serves as a delay; the bomb countdown is not cancelled in this
				// branch, so it keeps running while this dialog shows.
				new CountDownTimer(3000,3000){

					@Override
					public void onTick(long arg0) {
					}
					@Override
					public void onFinish() {
						dialog.dismiss();
						plantearPregunta();
					}
				}.start();
				}
			}
		// Cada tema activo ocupa un bloque de 100 preguntas tras los temas activos anteriores
		public void cargarPreguntas(){
			// Runs on SimpleTask's background thread and must finish before plantearPregunta reads
			// these arrays.
			preguntas=new String[TOTAL_PREGUNTAS];
			opciones=new String[TOTAL_PREGUNTAS][4];
			if(temas[0]){
				// String resources are found by name: the question is pA<i> and the answers are
				// rA<i>a..d, with the a answer stored in column 0 as the correct one.
				for(int i=1;i<=100;i++){
					String p="pA"+i;
					String[] r={"rA"+i+"a","rA"+i+"b","rA"+i+"c","rA"+i+"d"};
					int idPregunta;
					int []idsRespuestas=new int[4];
					// getIdentifier looks the name up in this package and returns 0 when no such
					// resource exists, and getString then throws Resources.NotFoundException.
					idPregunta=getResources().getIdentifier(p,"string","com.gallevia.animetest");
					for(int o=0;o<4;o++){
						idsRespuestas[o]=getResources().getIdentifier(r[o],"string","com.gallevia.animetest");
					}
					preguntas[i-1]=getString(idPregunta);
					for(int o=0;o<=3;o++){
						opciones[i-1][o]=getString(idsRespuestas[o]);
					}
				}
			}
			if(temas[1]){
				for(int i=1;i<=100;i++){
					String p="pB"+i;
					String[] r={"rB"+i+"a","rB"+i+"b","rB"+i+"c","rB"+i+"d"};
					int idPregunta;
					int []idsRespuestas=new int[4];
					idPregunta=getResources().getIdentifier(p,"string","com.gallevia.animetest");
					for(int o=0;o<4;o++){
						idsRespuestas[o]=getResources().getIdentifier(r[o],"string","com.gallevia.animetest");
					}
					// Theme B follows theme A's block only when A is active, filling indices
					// 100..199; otherwise it fills 0..99.
					if(temas[0]){
						preguntas[(i+100)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+100)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					preguntas[i-1]=getString(idPregunta);
					for(int o=0;o<=3;o++){
						opciones[i-1][o]=getString(idsRespuestas[o]);
					}
					}
				}
			}
			if(temas[2]){
				for(int i=1;i<=100;i++){
					String p="pC"+i;
					String[] r={"rC"+i+"a","rC"+i+"b","rC"+i+"c","rC"+i+"d"};
					int idPregunta;
					int []idsRespuestas=new int[4];
					idPregunta=getResources().getIdentifier(p,"string","com.gallevia.animetest");
					for(int o=0;o<4;o++){
						idsRespuestas[o]=getResources().getIdentifier(r[o],"string","com.gallevia.animetest");
					}
					// The offset is 100 times the number of active themes before C, giving 200,
					// 100 or 0.
					if(temas[0]&&temas[1]){
						preguntas[(i+200)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+200)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					if((temas[0]&&!temas[1])||(temas[1]&&!temas[0])){
						preguntas[(i+100)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+100)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					if((!temas[0]&&!temas[1])){
					preguntas[i-1]=getString(idPregunta);
					for(int o=0;o<=3;o++){
						opciones[i-1][o]=getString(idsRespuestas[o]);
					}
					}}}
				}
			}
			if(temas[3]){
				for(int i=1;i<=100;i++){
					String p="pD"+i;
					String[] r={"rD"+i+"a","rD"+i+"b","rD"+i+"c","rD"+i+"d"};
					int idPregunta;
					int []idsRespuestas=new int[4];
					idPregunta=getResources().getIdentifier(p,"string","com.gallevia.animetest");
					for(int o=0;o<4;o++){
						idsRespuestas[o]=getResources().getIdentifier(r[o],"string","com.gallevia.animetest");
					}
					// The same rule applies to D: with tema1 and tema3 active, two earlier themes
					// are on, so the middle branch below fills 200..299.
					if(temas[0]&&temas[1]&&temas[2]){
						preguntas[(i+300)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+300)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					if((temas[0]&&temas[1]&&!temas[2])||(temas[0]&&!temas[1]&&temas[2])||(!temas[0]&&temas[1]&&temas[2])){
						preguntas[(i+200)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+200)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					// & on booleans evaluates both sides but gives the same truth value as &&.
					if((temas[0]&!temas[1]&!temas[2])||(!temas[0]&temas[1]&!temas[2])||(!temas[0]&!temas[1]&temas[2])){
						preguntas[(i+100)-1]=getString(idPregunta);
						for(int o=0;o<=3;o++){
							opciones[(i+100)-1][o]=getString(idsRespuestas[o]);
						}
					}
					else{
					if((!temas[0]&&!temas[1]&&!temas[2])){
					preguntas[i-1]=getString(idPregunta);
					for(int o=0;o<=3;o++){
						opciones[(i-1)][o]=getString(idsRespuestas[o]);
					}
					}}}}
				}
			}
		}
		// Número aleatorio entre n y m, ambos incluidos
		private int random(int m,int n){
	        // Example: random(4,1) returns nextInt(4)+1, one of 1..4. m below n would make nextInt
	        // throw IllegalArgumentException.
	        Random rnd = new Random();
	        return rnd.nextInt (m - n + 1) + n;
	}
		/**
		 * Moves the bomb to the next player still in play, wrapping from the last label to the
		 * first; the loop ends only while some entry of jugadores is true. Example: with 4
		 * players, index 2 out and the bomb at 1, the next holder is 3, and from 3 it wraps to 0.
		 */
		private void pasarJugador(){
	     	do{
	     		if(NJugadorActual+1>=jugadoresView.size()) NJugadorActual=0;
	     		else{
	     			NJugadorActual++;
	     		}
	     	}while(!jugadores[NJugadorActual]);
	     	jugadorActual=jugadoresView.get(NJugadorActual).getText().toString();
	     	jugadoresView.get(NJugadorActual).setAlpha(1.0f);
	     	// Scrolls the strip so the new holder's label sits about half its width from the left
	     	// edge; the first player scrolls to the start.
	     	if(NJugadorActual!=0){
		     	scroll.smoothScrollTo(Math.round(jugadoresView.get(NJugadorActual).getX()-jugadoresView.get(NJugadorActual).getWidth()/2), 0);
	     	}
		      else{
		     scroll.smoothScrollTo(0, 0);
		      }
	     	
	     }
		/**
		 * Marks the holder as out, gives its label one of two eliminated images by index parity,
		 * passes the bomb and lowers the count of players left. The view updates use
		 * NJugadorActual, which is also the index its only call passes.
		 */
		private void eliminarJugador(int NJugador){
	     	jugadores[NJugador]=false;
	     	if(NJugadorActual%2==0){
	     		jugadoresView.get(NJugadorActual).setBackgroundResource(R.drawable.jugador2_eliminado);
	     	}	
	     	else{
	     		jugadoresView.get(NJugadorActual).setBackgroundResource(R.drawable.jugador1_eliminado);
	     	} 
	     	jugadoresView.get(NJugadorActual).setAlpha(0.7f);
	     	pasarJugador();
	     	// Decrementing after pasarJugador means the next iniciarBomba call sizes the bomb for
	     	// the players left; going from 4 to 3 players gives 60 s plus the bonus.
	     	NJugadores--;
	     }

	     /**
	      * Builds and starts cuentaAtras for tiempo seconds. With cambioTurno true it starts a new
	      * bomb: the glow resets to its first stage, the red overlay is cleared and 0, 15 or 30 s
	      * are added. With false it resumes a stopped bomb as it was.
	      */
	     private void iniciarBomba(final int tiempo,boolean cambioTurno){
	    	 long s=tiempo;
	    	 if(cambioTurno){
	    		imagenBomba.setBackgroundResource(R.drawable.brillo0);
	    		imagenRojo.setBackgroundDrawable(null);
	    		brillar = (AnimationDrawable) imagenBomba.getBackground();
		     	brillar.start();
		     	// Se añaden 0, 15 o 30 segundos al azar
		     	s=s+random(2,0)*15;
	    		 
	    	 }	 
	    	 long milisegundos=s*1000;
	     	getResources().getIdentifier("bomba0","drawable","com.gallevia.animetest");
				getResources().getIdentifier("bomba1","drawable","com.gallevia.animetest");
				getResources().getIdentifier("bomba2","drawable","com.gallevia.animetest");
				getResources().getIdentifier("bomba3","drawable","com.gallevia.animetest");
				imagenBomba=(ImageView)findViewById(R.id.imagen_bomba);
			   // Ticks every second. Stage changes compare the whole seconds left with the full
			   // bomb time NJugadores*tiempoBomba, not with the length extended by the bonus.
			   cuentaAtras=new CountDownTimer(milisegundos,1000){
					int n=1;					
					@Override
					public void onTick(long millisUntilFinished) {
						// millisUntilFinished/1000 is long division, so 19999 ms left reads as 19
						// s.
						tiempoRestante=Math.round(millisUntilFinished/1000);
						// Example with 4 players (80 s): glow 1 at 78 s left, glow 2 at 40 s, and
						// glow 3 with the red flashing overlay and fast ticking at 20 s. A resumed
						// timer that starts below a threshold skips that stage, since each check
						// is an equality.
						if(tiempoRestante==(NJugadores*tiempoBomba-2)){
							imagenBomba.setBackgroundResource(R.drawable.brillo1);
				     	brillar = (AnimationDrawable) imagenBomba.getBackground();
				     	brillar.start();
						}
							if(tiempoRestante==(NJugadores*tiempoBomba)/2){
						   imagenBomba.setBackgroundResource(R.drawable.brillo2);
				     	brillar = (AnimationDrawable) imagenBomba.getBackground();
				     	brillar.start();
						}
							if(tiempoRestante==((NJugadores*tiempoBomba)/4)){
						   imagenBomba.setBackgroundResource(R.drawable.brillo3);
						   imagenRojo.setBackgroundResource(R.drawable.fondo_rojo);
				     	brillar = (AnimationDrawable) imagenBomba.getBackground();
				     	fondoRojo = (AnimationDrawable) imagenRojo.getBackground();
				     	brillar.start();
				     	fondoRojo.start();
				     	if(sp.getBoolean("sonido", true)){
					     	if(ticTac!=null)
								if(ticTac.isPlaying()) ticTac.pause();
						   ticTacRap.start();
				     	}
						}	
					}
					// Runs when the bomb goes off: it stops the ticking, plays the explosion and
					// shows a fullscreen vibrating dialog whose result box stays hidden for the
					// first second.
					@Override
					public void onFinish() {
						if(sp.getBoolean("sonido", true)){
							if(ticTacRap!=null)
								if(ticTacRap.isPlaying()) ticTacRap.pause();
							if(ticTac!=null)
								if(ticTac.isPlaying()) ticTac.pause();
			 	    		// bomba here is still the explosion MediaPlayer field; the TextView
			 	    		// local named bomba declared below shadows it for the rest of this
			 	    		// method and its inner classes.
			 	    		bomba.start();
		 	    			}
						imagenRojo.setBackgroundDrawable(null);
						// dialogoActivo keeps onResume from rebuilding the timer while the
						// explosion dialogs are open.
						dialogoActivo=true;
			 	    	final Dialog pierde_vida=new Dialog(Bomba.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			 	    	pierde_vida.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 	    pierde_vida.setContentView(R.layout.boom);
				 	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			 	        lp.copyFrom(pierde_vida.getWindow().getAttributes());
			 	        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			 	        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						Animation vibracion=AnimationUtils.loadAnimation(Bomba.this,R.anim.vibrate);
						pierde_vida.getWindow().setAttributes(lp);
				     	pierde_vida.show();
				     	
				     	pierde_vida.setCancelable(false);
				     	final Button boton=(Button)pierde_vida.getWindow().findViewById(R.id.boton_fin_bomba);
				     	 final LinearLayout cuadroBomba=(LinearLayout)pierde_vida.getWindow().findViewById(R.id.cuadro_bomba);
				     	cuadroBomba.setVisibility(View.INVISIBLE);
				     	TextView bomba=(TextView)pierde_vida.getWindow().findViewById(R.id.imagen_fin_bomba);
				     	final TextView texto=(TextView)pierde_vida.getWindow().findViewById(R.id.texto_fin_bomba);
				     	final ImageView ganadorImagen=(ImageView)pierde_vida.getWindow().findViewById(R.id.ganador_bomba);
				     	final TextView ganadorTexto=(TextView)pierde_vida.getWindow().findViewById(R.id.texto_ganador);
				     	RelativeLayout fondo_bomba=(RelativeLayout)pierde_vida.getWindow().findViewById(R.id.fondo_boom);
				     	
				     	fondo_bomba.startAnimation(vibracion);
				     	// With two players left, the holder loses without being eliminated:
				     	// pasarJugador moves to the other player, who is shown as winner, and the
				     	// button ends the game. NJugadores is not lowered on this path.
				     	if(NJugadores==2){
				     		scroll.setVisibility(View.INVISIBLE);
				     		imagenBomba.setVisibility(View.INVISIBLE);
				    		enunciado.setVisibility(View.INVISIBLE);
				    		titulo.setVisibility(View.INVISIBLE);
				    		cuadroBomba.removeView(bomba);
				    		texto.setText(R.string.ganador);
				    		boton.setText(R.string.terminar);
				    		pasarJugador();
				    		ganadorImagen.setImageDrawable(jugadoresView.get(NJugadorActual).getBackground());
				    		ganadorTexto.setText(jugadorActual);
				    		ganadorImagen.setBackgroundResource(R.drawable.ganador_bomba);
				    		boton.setOnClickListener(new View.OnClickListener() {
								@Override
				 				public void onClick(View v) {
									cuadroBomba.setVisibility(View.INVISIBLE);
									contenedorRespuestas.setVisibility(View.INVISIBLE);
									pierde_vida.dismiss();
									dialogoActivo=false;
									// A video ad is shown only for non-premium users and only when
									// the video placement is ready; the activity then returns to
									// MainActivity.
									if(!isPremium&&UnityAds.isReady("video")){
										UnityAds.show(Bomba.this, "video");
					            		}
									Intent intento=new Intent(Bomba.this,MainActivity.class);
				 		  			finish();
				 		  			startActivity(intento);
									}
							});
				     	}
				     	else{
				     		// With more than two players, the holder's name and background are
				     		// shown as eliminated; Continue then opens a second dialog announcing
				     		// the next holder.
				     		bomba.setText(jugadorActual);
				     		bomba.setBackgroundDrawable(jugadoresView.get(NJugadorActual).getBackground());
				     		texto.setText(R.string.eliminado);
				     		boton.setText(R.string.continuar);
				     		boton.setOnClickListener(new View.OnClickListener() {
								@Override
				 				public void onClick(View v) {
								pierde_vida.dismiss();
				     			Dialog dialog2=new Dialog(Bomba.this);
				     			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				     			dialog2.setContentView(R.layout.cambio_bomba);
				     			imagenBomba.setVisibility(View.INVISIBLE);
				     			LinearLayout contenedor=(LinearLayout)dialog2.getWindow().findViewById(R.id.contenedor);
				     			ImageView imagen2=(ImageView)dialog2.getWindow().findViewById(R.id.resultado_imagen);
				     			TextView texto2=(TextView)dialog2.getWindow().findViewById(R.id.resultado_texto);
				     			TextView cambio2=(TextView)dialog2.getWindow().findViewById(R.id.resultado_cambio);
				     			final Button boton2=(Button)dialog2.getWindow().findViewById(R.id.ok);
				     			// eliminarJugador must run before the texts below, because it
				     			// moves NJugadorActual and jugadorActual to the next player in
				     			// play.
				     			eliminarJugador(NJugadorActual);
				     			texto2.setText(R.string.siguiente_jugador);
				     			
				     			cambio2.setText(jugadorActual);
				     			cambio2.setBackgroundDrawable(jugadoresView.get(NJugadorActual).getBackground());
				     			contenedor.removeView(imagen2);
				     			boton2.setText(R.string.continuar);
				     			boton2.setOnClickListener(new View.OnClickListener() {
				     				
				     				@Override
				     				public void onClick(View v) {
				     					dialog2.dismiss();
				     					if(sp.getBoolean("sonido", true)) ticTac.start();
				     					imagenBomba.setVisibility(View.VISIBLE);
				     					// Starts a new bomb sized for the reduced player count,
				     					// with a new random bonus.
				     					iniciarBomba(NJugadores*tiempoBomba,true);
				     					plantearPregunta();
				     					dialogoActivo=false;
				     					cuadroBomba.setVisibility(View.INVISIBLE);
				     				}
				     				});
				     			dialog2.show();
				     			dialog2.setCancelable(false);
				     				}
							});
				     		
				     	}
			     	 // Two chained one-second delays follow. The first reveals the result box and,
			     	 // with two players, plays the winning sound; the second swaps the eliminated
			     	 // player's image when more than two players remain.
			     	 new CountDownTimer(1000,1000){

				     		@Override
				     		public void onTick(long arg0) {
				     		}
				     		@Override
				     		public void onFinish() {
				     			cuadroBomba.setVisibility(View.VISIBLE);
				     			// Without braces, this if governs the whole sound block below it.
				     			if(NJugadores==2)
				     			if(sp.getBoolean("sonido", true)){
				     			sonidoResultado=MediaPlayer.create(Bomba.this,R.raw.conseguido);
				     			sonidoResultado.start();
				     			}
				     			new CountDownTimer(1000,1000){

				     		@Override
				     		public void onTick(long arg0) {
				     		}
				     		@Override
				     		public void onFinish() {
				     		if(NJugadores>2){
				     			if(NJugadorActual%2==0)
				     				bomba.setBackgroundResource(R.drawable.jugador1_eliminado);
				     			else
				     				bomba.setBackgroundResource(R.drawable.jugador2_eliminado);
				     		}
				     			
				     		}
				     			}.start();
				     		}
				     			}.start();
				}
			}.start();
 		}
	      /**
	       * Pauses the ticking and cancels the countdown; tiempoRestante keeps the last tick so
	       * that onResume can rebuild the timer. An IllegalStateException from a player is
	       * ignored.
	       */
	      @Override
	      protected void onPause() {
	    	  super.onPause();
	    	  pause=true;
	    	  try{if(ticTac!=null)
					if(ticTac.isPlaying()) ticTac.pause();
				if(ticTacRap!=null)
					if(ticTacRap.isPlaying()) ticTacRap.pause();
	    	}catch(IllegalStateException e){}
	    	 if(cuentaAtras!=null) {
		    		cuentaAtras.cancel();
		    	}
	    }
	      /**
	       * Only after a pause and with no dialog open, this restarts the tick sound for the
	       * current stage (when sound is on) and a timer from tiempoRestante without a bonus.
	       * Players still in the game then get their own background back from fondos, while
	       * eliminated labels keep their eliminated image.
	       */
	      @Override
	      protected void onResume() {
	        super.onResume();
	    try{
	    		if(pause){
	    			if(sp.getBoolean("sonido", true)){
	    				if(!dialogoActivo)
				    		if(tiempoRestante<(NJugadores*tiempoBomba)/4)
							 {
								ticTacRap.start();
							}
								else{
										ticTac.start();
								}
	    			}
			   	if(!dialogoActivo)
		    iniciarBomba(tiempoRestante,false);
		    pause=false;
	    	}
	    }catch(IllegalStateException e){}
		      for(int i=0;i<jugadoresView.size();i++){
		    		if(jugadores[i]){
		    			jugadoresView.get(i).setBackgroundDrawable(null);
		    			jugadoresView.get(i).setBackgroundDrawable(fondos[i]);
		    	    }
	      }
	}
	      /**
	       * Cancels the countdown and releases all five MediaPlayer fields, stopping the two tick
	       * loops first; an IllegalStateException is ignored.
	       */
	      @Override
	      protected void onDestroy() {
	    	  super.onDestroy();
	    	  if(cuentaAtras!=null)
	    		  cuentaAtras.cancel();
	    	  try
	    	  {
	    		  if(bomba!=null)
	    			 bomba.release();
	    		  if(correcto!=null)
	    			 correcto.release();
	    		  if(ticTac!=null){
	    			 ticTac.stop();
	    		  	 ticTac.release();
	    		  }
	    		 if(sonidoResultado!=null)
	    		 	sonidoResultado.release();
	    		 if(ticTacRap!=null){
	    			ticTacRap.stop();
	    			ticTacRap.release();
	    		 }
	       }catch(IllegalStateException e){}
	    	  
	 	}
	      /**
	       * Volume keys change the music stream and show the system volume UI; back asks whether
	       * to leave the game. Other keys return false, leaving the event unconsumed.
	       */
	      @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_VOLUME_UP:{
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				case KeyEvent.KEYCODE_VOLUME_DOWN:{
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				case KeyEvent.KEYCODE_BACK:{
					// Answers are hidden and dialogoActivo is set while the leave dialog is open.
					// Choosing NO shows the answers again and clears dialogoActivo.
					contenedorRespuestas.setVisibility(View.INVISIBLE);
					dialogoActivo=true;
					AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
					dialogo.setTitle("ANIME TEST");
					dialogo.setIcon(R.mipmap.icon);
					dialogo.setMessage(R.string.abandonar_partida);
					dialogo.setPositiveButton("S\u00cd", new DialogInterface.OnClickListener(){
						
			 			@Override
			 			public void onClick(DialogInterface dialogo, int id) {
			 				// Leaving finishes this activity and opens MainActivity; onPause and
			 				// onDestroy then cancel the countdown.
			 				finish();
			 				 startActivity(new Intent(Bomba.this,MainActivity.class));
			 			}

		 			});
					dialogo.setNegativeButton("NO", new DialogInterface.OnClickListener(){
			 			@Override
			 			public void onClick(DialogInterface dialogo, int id) {
			 				dialogo.dismiss();
			 				 contenedorRespuestas.setVisibility(View.VISIBLE);
			 				 dialogoActivo=false;
			 				
			 			}

		 			});
					AlertDialog alertDialog = dialogo.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
					return true;
				}
				}
				return false;
			}
	      public void establecerEtiqueta(int etiqueta){
			}
	      /**
	       * The ads listener is registered through UnityAds.initialize in onCreate; these
	       * callbacks take no action.
	       */
	      @Override
		    public void onUnityAdsReady(String zoneId) {

		    }

		    @Override
		    public void onUnityAdsStart(String zoneId) {

		    }

		    @Override
		    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {

		    }

		    @Override
		    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

		    }
	      
	      /**
	       * Builds the start dialog on the UI thread and loads all questions in doInBackground.
	       * Back on the UI thread, it sets the first question and shows the dialog whose button
	       * starts the first bomb.
	       */
	      private class SimpleTask extends AsyncTask<Void,Void,Void> { 
		   	     
		   		 Activity act;
                 LinearLayout contenedor;
                 ImageView resultadoImagen;
                 TextView resultadoTexto,cambioTexto;
                 Button botonInicio;

		   	     public SimpleTask(Dialog dialogo,final Activity act){ 
		   	         
		   	    	 // dialogoInicio ends up holding the new cambio_bomba dialog built below,
		   	    	 // which is the one shown.
		   	    	 dialogoInicio=dialogo;
		   	    	 this.act=act;
            		dialogoInicio = new Dialog(Bomba.this);
                    dialogoInicio.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogoInicio.setContentView(R.layout.cambio_bomba);
                    contenedor=(LinearLayout)dialogoInicio.getWindow().findViewById(R.id.contenedor);
                    resultadoImagen=(ImageView)dialogoInicio.getWindow().findViewById(R.id.resultado_imagen);
                    resultadoTexto=(TextView)dialogoInicio.getWindow().findViewById(R.id.resultado_texto);
                    cambioTexto=(TextView)dialogoInicio.getWindow().findViewById(R.id.resultado_cambio);
                    botonInicio=(Button)dialogoInicio.getWindow().findViewById(R.id.ok);
		   	    	 
		   	     }
		   	     
		   	     @Override 
		   	     protected void onPreExecute(){ 
		   	    	 // Marks a dialog as active so that onResume starts no timer during loading;
		   	    	 // the start button stays disabled until the questions exist.
		   	    	 dialogoActivo=true;
                     botonInicio.setEnabled(false);

		   	     }         
		   	     
		   	     @Override 
		   	     protected Void doInBackground(Void... params ) { 
		   	    	 // Only resource lookups run here, so no view is touched off the UI thread.
		   	    	 cargarPreguntas();
		   	    	 return null;
		   	     } 

		   	     @Override 
		   	     protected void onPostExecute( Void resultado ) { 
		   	        super.onPostExecute(resultado); 
            	 jugadorActual=jugadoresView.get(NJugadorActual).getText().toString();
		   	      botonInicio.setEnabled(true);

	                 	cambioTexto.setBackgroundDrawable(jugadoresView.get(NJugadorActual).getBackground());
            	// plantearPregunta sets the first question behind the dialog; the question views
            	// become visible only when the start button is pressed.
            	plantearPregunta();
            	contenedor.removeView(resultadoImagen);
            	resultadoTexto.setText(R.string.comienza_jugador);
            	
            	cambioTexto.setText(jugadorActual);
            	botonInicio.setText(R.string.empezar);
            	botonInicio.setOnClickListener(new View.OnClickListener() {
     				
     				@Override
     				public void onClick(View v) {
     					dialogoInicio.dismiss();
     					titulo.setVisibility(View.VISIBLE);
   			    		enunciado.setVisibility(View.VISIBLE);
   			    		contenedorRespuestas.setVisibility(View.VISIBLE);
     					if(sp.getBoolean("sonido", true))
    	     	     		ticTac.start();
     					// The first bomb gets the full time for all players plus the random bonus;
     					// for example, 3 players give 60, 75 or 90 s.
     					iniciarBomba(NJugadores*tiempoBomba,true);
     					dialogoActivo=false;
     				}
     				});
            	dialogoInicio.show();
            	dialogoInicio.setCancelable(false);
		   	     } 
			}
		
}
