/*
 * Shows the stage-selection screen for one theme, picked by the char extra "Tema", and runs a
 * lives system stored in the "Settings" preferences. onCreate reads the premium flag, the lives
 * and each stage's score, enables stages up to the stored current stage, and through contadorVidas
 * and crearCuenta starts a countdown that restores one life every 30 minutes, up to four. The keys
 * "vidas" and "tiempoPasado" are shared state: a stage tap, the play button of the refill dialog
 * and onDestroy each write back lives and a back-dated timestamp so the next visit can work out
 * the refills earned meanwhile. A bound music service is paused and resumed across lifecycle
 * callbacks unless in-app navigation clears the paused flag first.
 */
package com.gallevia.animetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import java.util.Calendar;

public class Fases extends Activity {


    /**
     * The one active refill countdown; each crearCuenta call replaces this reference, and it is
     * cancelled before state is saved or when lives reach four.
     */
    private CountDownTimer count;
    /**
     * vidas and contador live on the main layout; the other three belong to the sin_vidas dialog
     * and stay null until noVidas has run.
     */
    private TextView vidas, contador, cuentaTiempo, noVidas, noVidasText;

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000. One life comes back per interval.
     */
    final int tiempoEspera=1800000; //Tiempo de espera default 30min
    /**
     * tiempoRestante holds the milliseconds left in the current interval and is updated on every
     * tick; saving subtracts (tiempoEspera - tiempoRestante) from now so the stored time marks
     * when this interval began.
     */
    int nVidas, tiempoRestante = tiempoEspera;
    private Dialog sinVidas;

    private SharedPreferences sp;
    /**
     * trasAnuncio marks that a rewarded ad was launched so onResume can grant a life; paused stays
     * true unless the activity is leaving through in-app navigation, in which case onPause does
     * not pause the music.
     */
    private boolean trasAnuncio = false, paused = true, mIsBound = false, isPremium;
    private Intent music;
    private PlayMusicInicio mServ;
    private Button cargarVidas;
    private AudioManager audio;
    private Bundle bundle;
    /**
     * Keeps the music service instance once binding completes; mServ is null before that and after
     * disconnection, so every use checks for null.
     */
    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((PlayMusicInicio.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };


    /**
     * Records the binding so doUnBindService unbinds only when a bind was made, and only once.
     */
    void doBindService() {
        bindService(new Intent(this,PlayMusicInicio.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    //Muestra el layout del menu de fases
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fases);
        // Lives, timestamps, stage progress and settings are all read from and written to this one
        // preferences file.
        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Status bar colouring needs API 21; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(Color.parseColor("#000000"));
        }

        //Lee de las preferencias del usuario si es premium
        SharedPreferences shared = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Premium users see a gold heart instead of a number, and the countdown is never started
        // for them.
        isPremium= shared.getBoolean("premium", false);
        Button[] fase = new Button[10];
        vidas = (TextView) findViewById(R.id.vidas);
        contador = (TextView) findViewById(R.id.contador);

        if(isPremium){
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.corazongold);
        }
        else {
            // The default of 4 means a first launch starts with full lives.
            nVidas = shared.getInt("vidas", 4);
            vidas.setText(String.valueOf(nVidas));

            //Actualiza el tiempo cuando entra en la pestaña de fases
            contadorVidas();
        }

        music = new Intent(this, PlayMusicInicio.class);
        // Music is on unless the user turned it off; the service is both bound, so it can be
        // paused and resumed, and started.
        if (shared.getBoolean("musica", true)) {
            doBindService();
            startService(music);

        }

        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        //Evento para ir al test con la fase que hayas pulsado su boton

        ImageView titulo = (ImageView) findViewById(R.id.titulo_fases);

        // Callers must supply a "Tema" char from 'A' to 'D'; any other value leaves the title
        // image unchanged and the stage keys at their defaults.
        bundle = getIntent().getExtras();

        switch(bundle.getChar("Tema")){
            case 'A':
                titulo.setBackgroundResource(R.drawable.titulo_dbz);
                break;
            case 'B':
                titulo.setBackgroundResource(R.drawable.titulo_naruto);
                break;
            case 'C':
                titulo.setBackgroundResource(R.drawable.titulo_bleach);
                break;
            case 'D':
                titulo.setBackgroundResource(R.drawable.titulo_onepiece);
                break;
        }

        // Builds the ten stage buttons by resource name: i = 0 looks up id "fase1" and drawable
        // "boton_dbz_1".
        for(int i=0; i<10; i++) {


            fase[i] = (Button) findViewById(getResources().getIdentifier("fase" + (i + 1), "id", "com.gallevia.animetest"));
            int idFase = getResources().getIdentifier("boton_dbz_" + (i + 1), "drawable", "com.gallevia.animetest");
            fase[i].setBackgroundResource(idFase);
            fase[i].setText(String.valueOf(i+1));

            // Per-theme keys: for theme 'B' and i = 2 the score key is "faseB3" and the unlock key
            // is "faseActualB".
            String nombre = "fase";
            int faseActual=1, puntuacion=0, idPuntuacion=0;

            switch(bundle.getChar("Tema")) {
                case 'A':
                    nombre="faseA" + (i+1);
                    faseActual = sp.getInt("faseActualA",1);
                    break;
                case 'B':
                    nombre="faseB" + (i+1);
                    faseActual = sp.getInt("faseActualB",1);
                    break;
                case 'C':
                    nombre="faseC" + (i+1);
                    faseActual = sp.getInt("faseActualC",1);
                    break;
                case 'D':
                    nombre="faseD" + (i+1);
                    faseActual = sp.getInt("faseActualD",1);
                    break;
            }

            // A score of 0 means never completed; any other score n selects drawable
            // "puntuacion"+n+"_<theme>", so 2 in theme 'D' gives "puntuacion2_onepiece".
            puntuacion = sp.getInt(nombre,0);

            switch(bundle.getChar("Tema")) {
                case 'A':
                    idPuntuacion = getResources().getIdentifier("puntuacion" + puntuacion + "_dbz", "drawable", "com.gallevia.animetest");
                    break;
                case 'B':
                    idPuntuacion = getResources().getIdentifier("puntuacion" + puntuacion + "_naruto", "drawable", "com.gallevia.animetest");
                    break;
                case 'C':
                    idPuntuacion = getResources().getIdentifier("puntuacion" + puntuacion + "_bleach", "drawable", "com.gallevia.animetest");
                    break;
                case 'D':
                    idPuntuacion = getResources().getIdentifier("puntuacion" + puntuacion + "_onepiece", "drawable", "com.gallevia.animetest");
                    break;
            }

            // Stages above the stored current stage are disabled; with faseActual 3, buttons 4 to
            // 10 cannot be tapped.
            if(i+1>faseActual){
                fase[i].setEnabled(false);
            }

            // Only scored stages get the score icon on the right, with the number moved right
            // beside it.
            if(puntuacion != 0) {
                fase[i].setCompoundDrawablesWithIntrinsicBounds( 0, 0, idPuntuacion, 0);
                fase[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // Copies the loop index into a final local so the listener can read it.
            final int fi=i;
            fase[i].setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    // Lives are read again from preferences rather than from nVidas; at zero the
                    // refill dialog opens instead of the stage.
                    if(!isPremium && shared.getInt("vidas",4)<=0){
                        noVidas();
                    } else {

                        if (!isPremium) {

                            // Stops the countdown, then saves lives and a timestamp back-dated by
                            // the part of the interval already waited, so that wait is not lost:
                            // with 10 minutes left, now minus 20 minutes is stored.
                            if (count != null) count.cancel();

                            Calendar calendario = Calendar.getInstance();
                            long tiempoActual = calendario.getTimeInMillis();

                            SharedPreferences.Editor edit = sp.edit();
                            tiempoActual -= (tiempoEspera - tiempoRestante);
                            edit.putLong("tiempoPasado", tiempoActual);
                            edit.putInt("vidas", nVidas);
                            edit.apply();
                        }

                        Intent intent = new Intent(Fases.this, Test.class);
                        // Stage numbers passed to Test are 1-based.
                        intent.putExtra("fase", fi + 1);
                        intent.putExtra("Tema", bundle.getChar("Tema"));
                        // Finishing first means this screen is not left behind the test.
                        finish();
                        startActivity(intent);
                    }
                }

            });
        }


        //Bloqueo de las fases 8, 9 y 10 si alguna de las 7 primeras no tiene 3 de puntuacion
        boolean resetA=false, resetB=false, resetC=false, resetD=false;

        // Stages 8 to 10 need a score of exactly 3 on every one of stages 1 to 7 of the current
        // theme; any other score on one of them sets that theme's flag.
        if(bundle.getChar("Tema")=='A') {
            if(sp.getInt("faseA1", 0)!=3||sp.getInt("faseA2", 0)!=3
                    ||sp.getInt("faseA3", 0)!=3||sp.getInt("faseA4", 0)!=3
                    ||sp.getInt("faseA5", 0)!=3||sp.getInt("faseA6", 0)!=3
                    ||sp.getInt("faseA7", 0)!=3){
                resetA=true;
            }
        }
        else if(bundle.getChar("Tema")=='B') {
            if(sp.getInt("faseB1", 0)!=3||sp.getInt("faseB2", 0)!=3
                    ||sp.getInt("faseB3", 0)!=3||sp.getInt("faseB4", 0)!=3
                    ||sp.getInt("faseB5", 0)!=3||sp.getInt("faseB6", 0)!=3
                    ||sp.getInt("faseB7", 0)!=3){
                resetB=true;
            }
        }
        else if(bundle.getChar("Tema")=='C') {
            if(sp.getInt("faseC1", 0)!=3||sp.getInt("faseC2", 0)!=3
                    ||sp.getInt("faseC3", 0)!=3||sp.getInt("faseC4", 0)!=3
                    ||sp.getInt("faseC5", 0)!=3||sp.getInt("faseC6", 0)!=3
                    ||sp.getInt("faseC7", 0)!=3){
                resetC=true;
            }
        }
        else if(bundle.getChar("Tema")=='D') {
            if(sp.getInt("faseD1", 0)!=3||sp.getInt("faseD2", 0)!=3
                    ||sp.getInt("faseD3", 0)!=3||sp.getInt("faseD4", 0)!=3
                    ||sp.getInt("faseD5", 0)!=3||sp.getInt("faseD6", 0)!=3
                    ||sp.getInt("faseD7", 0)!=3){
                resetD=true;
            }
        }

        // When locked, the last three buttons get lock artwork and their start-stage listeners are
        // replaced by a notice dialog, so they can still be tapped but never start a stage.
        if (resetA||resetB||resetC||resetD) {
            fase[7].setBackgroundResource(R.drawable.boton_dbz_8x);
            fase[8].setBackgroundResource(R.drawable.boton_dbz_9x);
            fase[9].setBackgroundResource(R.drawable.boton_dbz_10x);

            fase[7].setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Fases.this);
                    builder.setTitle(getString(R.string.titulo_bloqueo));
                    builder.setMessage(getString(R.string.bloqueado));
                    builder.setIcon(R.drawable.candado);
                    builder.setNegativeButton(R.string.aceptar,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alerta = builder.create();
                    // Not cancelable, so it closes only through its button.
                    alerta.setCancelable(false);
                    alerta.show();
                }

            });
            fase[8].setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Fases.this);
                    builder.setTitle(getString(R.string.titulo_bloqueo));
                    builder.setMessage(getString(R.string.bloqueado));
                    builder.setIcon(R.drawable.candado);
                    builder.setNegativeButton(R.string.cancelar,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alerta = builder.create();
                    alerta.setCancelable(false);
                    alerta.show();
                }

            });
            fase[9].setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Fases.this);
                    builder.setTitle(getString(R.string.titulo_bloqueo));
                    builder.setMessage(getString(R.string.bloqueado));
                    builder.setIcon(R.drawable.candado);
                    builder.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alerta = builder.create();
                    alerta.setCancelable(false);
                    alerta.show();
                }

            });
        }

    }

    /**
     * Builds and shows the out-of-lives dialog and keeps its views in fields so the running
     * countdown can update them while it is open. Its refill button plays a rewarded ad if one is
     * ready and otherwise shows a toast; its exit button closes it and shows the main countdown
     * again.
     */
    public void noVidas(){

        sinVidas = new Dialog(Fases.this);
        sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sinVidas.setContentView(R.layout.sin_vidas);

        cargarVidas = (Button)sinVidas.getWindow().findViewById(R.id.cargar_vidas);
        Button salir = (Button)sinVidas.getWindow().findViewById(R.id.salir_vidas);
        noVidas = (TextView) sinVidas.getWindow().findViewById(R.id.novidas);
        noVidasText = (TextView) sinVidas.getWindow().findViewById(R.id.novidas_text);
        cuentaTiempo = (TextView) sinVidas.getWindow().findViewById(R.id.contador);

        cargarVidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the ad: pause the music, set trasAnuncio so onResume grants the life, and
                // close the dialog.
                if (UnityAds.isReady("rewardedVideo")) {
                    if(mServ!=null) mServ.pauseMusic();
                    trasAnuncio = true;
                    sinVidas.dismiss();
                    UnityAds.show(Fases.this, "rewardedVideo");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_ad, Toast.LENGTH_SHORT).show();
                }
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sinVidas.dismiss();
                contador.setVisibility(View.VISIBLE);
            }
        });


        sinVidas.setCancelable(false);
        sinVidas.show();
    }



    /**
     * Restores lives earned while away. The time since "tiempoPasado" is split into 30-minute
     * intervals, one life per full interval, and a countdown starts for what is left of the
     * current one. With no stored timestamp, now is used, so the elapsed time is 0.
     */
    protected void contadorVidas(){

        nVidas = sp.getInt("vidas",4);
        Calendar calendario = Calendar.getInstance();
        final long tiempoActual = calendario.getTimeInMillis();
        long tiempoPasado = sp.getLong("tiempoPasado",tiempoActual);

        if(nVidas<4) {

            // Example: 75 minutes elapsed (4,500,000 ms) is more than two intervals, so two lives
            // are added and the countdown runs 1,800,000 - 4,500,000 % 1,800,000 = 900,000 ms, or
            // 15 minutes. Past four intervals no countdown starts, as the cap is reached.
            if (tiempoActual - tiempoPasado > tiempoEspera * 4)
                nVidas += 4;
            else if (tiempoActual - tiempoPasado > tiempoEspera * 3) {
                nVidas += 3;
                crearCuenta((tiempoEspera - (int) ((tiempoActual - tiempoPasado) % (tiempoEspera))));
            } else if (tiempoActual - tiempoPasado > tiempoEspera * 2) {
                nVidas += 2;
                crearCuenta((tiempoEspera - (int) ((tiempoActual - tiempoPasado) % (tiempoEspera))));
            } else if (tiempoActual - tiempoPasado > tiempoEspera) {
                nVidas += 1;
                crearCuenta((tiempoEspera - (int) ((tiempoActual - tiempoPasado) % (tiempoEspera))));
            } else {
                // Under one interval the countdown is just the time still to wait: 10 minutes
                // elapsed leaves 20.
                crearCuenta((tiempoEspera - (int) (tiempoActual - tiempoPasado)));
            }
        }

        // The total never goes above 4, even after adding the lives earned while away, and at 4 no
        // countdown runs.
        if(nVidas>=4) {
            nVidas=4;
            if (count != null) count.cancel();
        }

        // Writes the corrected total back so later reads match the screen.
        vidas.setText(String.valueOf(nVidas));
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt("vidas",nVidas);
        edit.apply();


    }

    //El tiempo es en milisegundos
    protected void crearCuenta(int t){

        // Ticks once a second for t ms. Each tick stores the time left and shows it as minutes and
        // seconds; the finish adds one life, saves it, pulses the label and starts a new full
        // interval while lives stay below four.
        count = new CountDownTimer(t, 1000) {
            @Override
            public void onFinish() {
                tiempoRestante = tiempoEspera;
                nVidas++;
                vidas.setText(String.valueOf(nVidas));

                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("vidas",nVidas);
                edit.apply();

                Animation pulse = AnimationUtils.loadAnimation(Fases.this, R.anim.pulso);
                pulse.setRepeatCount(0);
                pulse.reset();
                vidas.startAnimation(pulse);


                // If the out-of-lives dialog is open it becomes a play prompt: its button now
                // saves state and restarts this activity with the same theme.
                if(sinVidas!=null && sinVidas.isShowing()) {
                    contador.setVisibility(View.INVISIBLE);
                    noVidas.setText(String.valueOf(nVidas));
                    noVidasText.setText("");
                    cargarVidas.setText(R.string.jugar);
                    cargarVidas.setCompoundDrawables(null,null,null,null);
                    cargarVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (count != null) count.cancel();

                            Calendar calendario = Calendar.getInstance();
                            long tiempoActual = calendario.getTimeInMillis();


                            SharedPreferences.Editor edit = sp.edit();
                            tiempoActual -= (tiempoEspera - tiempoRestante);
                            edit.putLong("tiempoPasado", tiempoActual);
                            edit.putInt("vidas",nVidas);
                            edit.apply();

                            Intent intent = new Intent(getApplicationContext(), Fases.class);
                            intent.putExtra("Tema",bundle.getChar("Tema"));
                            // Clearing paused keeps onPause from pausing the music during this
                            // restart.
                            paused = false;
                            finish();
                            startActivity(intent);
                        }
                    });
                }

                // The next-interval check parses the label text set just above, which holds
                // nVidas.
                if(Integer.parseInt(vidas.getText().toString())<4){
                    crearCuenta(tiempoEspera);
                } else {
                    contador.setText("");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                tiempoRestante = (int) millisUntilFinished;
                // Example: 905,000 ms shows as "15m 05s", since 905000 / 60000 = 15 and 905000 %
                // 60000 / 1000 = 5.
                contador.setText((String.format("%02d",(millisUntilFinished / 60000)) + "m " + String.format("%02d", (millisUntilFinished % 60000 / 1000)) + "s"));
                if(sinVidas!=null && sinVidas.isShowing()) {
                    // While the dialog is open, the main counter is hidden and the dialog's own
                    // counter shows the time.
                    contador.setVisibility(View.INVISIBLE);
                    cuentaTiempo.setText((String.format("%02d",(millisUntilFinished / 60000)) + "m " + String.format("%02d", (millisUntilFinished % 60000 / 1000)) + "s"));
                }
            }
        };

        count.start();

    }

    @Override
    protected void onPause() { //minimizar
        super.onPause();
        // Music is paused only when leaving without in-app navigation, such as going to the
        // background, and only if music is enabled.
        if(paused) {
            if (mServ != null)
                if (sp.getBoolean("musica", true))
                    mServ.pauseMusic();
        }
    }//onPause

    @Override
    protected void onResume() { // restaurar
        super.onResume();
        // Resets the flag so the next pause will pause the music again.
        paused = true;
        // Coming back from the rewarded ad sets lives to 1, on that return only. The label is
        // refreshed one second later.
        if(trasAnuncio){
            trasAnuncio = false;
            SharedPreferences.Editor edit = sp.edit();
            nVidas = 1;
            edit.putInt("vidas",1);
            edit.apply();

            // A one-second timer whose only work is in onFinish: it finds the label again and
            // shows the stored lives, or the gold heart for premium users.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onFinish() {
                    vidas = (TextView) findViewById(R.id.vidas);
                    if(isPremium) {
                        vidas.setText("");
                        vidas.setBackgroundResource(R.drawable.corazongold);
                    } else {
                        vidas.setText(String.valueOf(sp.getInt("vidas", 4)));
                    }
                }

                @Override
                public void onTick(long l) {

                }
            }.start();
        }
        // paused was just set true, so music resumes whenever the service is bound and music is
        // enabled.
        if(paused) {
            if (mServ != null)
                if (sp.getBoolean("musica", true))
                    mServ.resumeMusic();
        }
    }//onResumen

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops and unbinds the music service, then, for non-premium users, saves lives and the
        // back-dated timestamp as a stage tap does, so contadorVidas can carry on the interval
        // next time.
        stopService(music);
        doUnBindService();
        if(!isPremium) {
            if (count != null) count.cancel();

            Calendar calendario = Calendar.getInstance();
            long tiempoActual = calendario.getTimeInMillis();


            SharedPreferences.Editor edit = sp.edit();
            tiempoActual -= (tiempoEspera - tiempoRestante);
            edit.putLong("tiempoPasado", tiempoActual);
            edit.putInt("vidas", nVidas);
            edit.apply();
        }
    }



    //Evento para volver atras a la opciones de los temas
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys change the music stream and show the system slider; back returns to Temas
        // with paused cleared so the music is not paused; other keys return false and get default
        // handling.
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                paused = false;
                Intent back = new Intent(Fases.this, Temas.class);
                finish();
                startActivity(back);

                return true;
        }
        return false;
    }

}//Fin de la clase
