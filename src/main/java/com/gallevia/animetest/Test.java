/*
 * Runs a timed four-option quiz in two modes, chosen by the "reto" extra. Phase mode asks 10
 * questions of one theme and ends on the 10th or the third miss. Challenge mode draws from 400
 * questions across four themes and ends on the first miss or the 100th question. onCreate loads
 * every question string by resource name through cargarPreguntas; plantearPregunta then shows one
 * question with a 15-second timer, and comprobar or the timer's timeout either advances or calls
 * terminar. Non-premium players spend lives that regenerate every 30 minutes through contadorVidas
 * and crearCuenta, and onDestroy stores the timestamps they rely on.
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
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Implements IUnityAdsListener only so it can be passed to UnityAds.initialize; the four callbacks
 * are empty.
 */
public class Test extends Activity implements IUnityAdsListener {
    /**
     * "Settings" preferences hold premium, vidas, tiempoPasado, musica, sonido, the per-theme
     * totTema/bienTema counters, best stars per phase, unlocked phases and the challenge record.
     */
    private SharedPreferences sp;
    /**
     * 1-based question numbers already asked in this run; plantearPregunta redraws until it finds
     * one not in here, so no question repeats within a run.
     */
    private ArrayList<Integer> dados = new ArrayList<>(10);
    /**
     * mIsBound makes unbinding happen at most once per bind; trasAnuncio is set just before a
     * rewarded video so the next onResume shows the one-life refill dialog.
     */
    private boolean isPremium, reto, mIsBound = false, trasAnuncio = false;
    private TextView enunciado, vidas, cuentaVidas;
    private ProgressBar progressBar;
    private Button[] botones;
    private ImageView[] corazones;
    private ImageView temaPregunta;
    /**
     * paused starts true and is set false just before the activity restarts itself, so this
     * finishing instance no longer pauses or resumes music; dialogoVidas is true while a
     * life-refill dialog is counting, which makes onPause cancel its timer and onResume restart
     * the activity.
     */
    private boolean paused = true, dialogoVidas = false;

    /**
     * Challenge pool size, 100 questions per theme times four; cargarPreguntas and
     * plantearPregunta both depend on this 100-per-theme layout.
     */
    private final int TOTAL_PREGUNTAS_RETO = 400;
    /**
     * Drawable ids for a kept and a lost score icon, chosen from the theme letter in onCreate;
     * both stay 0 in challenge mode.
     */
    private int idPuntuacion, idNoPuntuacion;
    private String[] colores, barras;
    /**
     * contador is the 1-based number of the current question, fallos counts wrong answers plus
     * timeouts, and correcta is the 1-based button position of the right answer after shuffling.
     */
    private int contador = 1, fallos = 0, correcta;
    private AudioManager audio;
    /**
     * True whenever no question timer should be running (answered, timed out, paused or leaving);
     * while false, onPause and the back key open the pause dialog.
     */
    private boolean pausado = false;
    /**
     * n is the 1-based index of the current question into preguntas and opciones; fase is the
     * phase number from the extras and picks the question range and colours.
     */
    private int n, fase;
    private String[] preguntas;
    private String[][] opciones;
    /**
     * Theme letter of the current challenge question, derived from which hundred n falls in.
     */
    private char temaReto;
    private MediaPlayer correcto, incorrecto, sonidoResultado, alarma;
    /**
     * cuenta times the current question, count times the regeneration of one life, and timer
     * drives the one-second steps of the refill dialogs.
     */
    private CountDownTimer cuenta, count, timer;
    private Bundle bundle;
    private Animation rotar;
    private Intent music;
    private PlayMusicPreguntas mServ;
    /**
     * Wait for one life in milliseconds: 30 × 60000 = 1,800,000.
     */
    final int tiempoEspera = 30 * 60000;
    /**
     * tiempoRestante is refreshed on every tick of count and starts at the full wait; onDestroy
     * uses it to back-date tiempoPasado.
     */
    int nVidas, tiempoRestante = tiempoEspera;
    /**
     * Last remaining time formatted by crearCuenta, such as "12m 34s"; the refill dialogs copy it
     * into cuentaVidas.
     */
    String tiempoCuenta;

    /**
     * sinVidas is built by the retry button and sinVidas2 after a rewarded video; while either is
     * showing, crearCuenta writes the countdown into cuentaVidas.
     */
    Dialog sinVidas, sinVidas2;


    /**
     * mServ is assigned later, when Scon's onServiceConnected runs, so it can still be null right
     * after this call; every user of mServ checks for that.
     */
    void doBindService() {
        bindService(new Intent(this, PlayMusicPreguntas.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * The guard matters because unbindService throws IllegalArgumentException for a connection
     * that is not bound, and both the post-ad path and onDestroy call this.
     */
    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Holds the music service instance while bound and clears it on disconnect.
     */
    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((PlayMusicPreguntas.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * Setup order matters: lives are checked, extras read, views found and styled, then questions
     * loaded and the first one posed before the answer listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        //Comprobar si es premium y activar contador en su caso
        sp = getSharedPreferences("Settings", MODE_PRIVATE);
        // Premium players skip Unity Ads, lives and the regeneration timer, and see a gold heart
        // instead of a life count.
        isPremium = sp.getBoolean("premium", false);


        //Inicializar Unity Ads
        if (!isPremium) {
            // Uses this activity as the ads listener; the "video" and "rewardedVideo" placements
            // shown later are only used when UnityAds.isReady reports them.
            UnityAds.initialize(Test.this, "YOUR_UNITY_GAME_ID", Test.this);

            //Comprobar las vidas si no es premium
            nVidas = sp.getInt("vidas", 4);
            // Refills lives for the time spent away and may start count; vidas is found only
            // further down, and count's onFinish writes into it once its wait ends.
            contadorVidas();
        }

        //Recibir si se ha pulsado el reto
        bundle = getIntent().getExtras();
        // A missing "reto" extra reads as false, which gives phase mode.
        reto = bundle.getBoolean("reto");

        //Mantener pantalla siempre activa
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Imagen para el tema de la pregunta(obsoleta en no reto)
        temaPregunta = (ImageView) findViewById(R.id.tema_pregunta);

        //Mostrar vidas: corazón dorado si es premium o el número de vidas en otro caso
        vidas = (TextView) findViewById(R.id.vidas);
        vidas.setVisibility(View.VISIBLE);
        if (isPremium) {
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.corazongold);
        } else {
            nVidas = sp.getInt("vidas", 4);
            // Reads the count that contadorVidas just stored, so lives regained while away already
            // show.
            vidas.setText(String.valueOf(sp.getInt("vidas", 4)));
        }

        //Quitar el marcador de vidas si no es el modo reto
        if (!reto) {
            vidas.setVisibility(View.INVISIBLE);
        }

        //Barra de progreso para indicar el tiempo de pregunta
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Control del volumen y musica de fondo
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        music = new Intent(Test.this, PlayMusicPreguntas.class);
        // Binding gives access to pause and resume; startService keeps the music running
        // independently of the binding until onDestroy stops it.
        if (sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }

        //Variable para recibir datos procedentes de la actividad anterior
        Bundle extras = getIntent().getExtras();

        //Indicar que fase es en modo no-reto para recibir las preguntas correctas y saber cual poner de fondo
        fase = extras.getInt("fase");

        //Colores de las fases para modo no-reto
        //Color barra de estado
        barras = new String[]{"#093d7d", "#22097d", "#7d0977", "#50097d", "#097d79", "#097d3f", "#477d09", "#7b7d09", "#7d4b09", "#7d0909"};
        //Color fondo
        colores = new String[]{"#0f64c9", "#360fc9", "#c90fc1", "#830fc9", "#0fc9c4", "#0fc967", "#71c90f", "#c5c90f", "#c9780f", "#c90f10"};

        //Cambiar color de la barra de estado del movil
        //Si estamos en modo reto siempre irá con la barra de color negro
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Test.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!reto) {
                // fase 1 to 10 maps to index 0 to 9 of the ten colours, so phase 3 uses barras[2].
                window.setStatusBarColor(Color.parseColor(barras[fase - 1]));
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }

        //Definir el fondo de la aplicación segun la fase, en reto siempre negro
        LinearLayout fondo = (LinearLayout) findViewById(R.id.fondoColor);
        if (!reto) {
            fondo.setBackgroundColor(Color.parseColor(colores[fase - 1]));
        } else {
            fondo.setBackgroundColor(Color.BLACK);
        }

        //Dejar los coraones visibles al principio
        corazones = new ImageView[3];
        corazones[0] = (ImageView) findViewById(R.id.corazon1);
        corazones[1] = (ImageView) findViewById(R.id.corazon2);
        corazones[2] = (ImageView) findViewById(R.id.corazon3);

        //Obtener la imagen que se pondrá en sustitución al corazón en caso de error segun el tema
        idPuntuacion = 0;
        idNoPuntuacion = 0;
        // Theme letters 'A' to 'D' pick the icon pair; any other letter leaves both ids at 0.
        // Challenge mode removes the three icons from the layout because one miss ends it.
        if (!reto) {
            switch (extras.getChar("Tema")) {
                case 'A':
                    idPuntuacion = getResources().getIdentifier("star", "drawable", "com.gallevia.animetest");
                    idNoPuntuacion = getResources().getIdentifier("nostar", "drawable", "com.gallevia.animetest");
                    break;
                case 'B':
                    idPuntuacion = getResources().getIdentifier("ojo", "drawable", "com.gallevia.animetest");
                    idNoPuntuacion = getResources().getIdentifier("noojo", "drawable", "com.gallevia.animetest");
                    break;
                case 'C':
                    idPuntuacion = getResources().getIdentifier("kon", "drawable", "com.gallevia.animetest");
                    idNoPuntuacion = getResources().getIdentifier("nokon", "drawable", "com.gallevia.animetest");
                    break;
                case 'D':
                    idPuntuacion = getResources().getIdentifier("calabera", "drawable", "com.gallevia.animetest");
                    idNoPuntuacion = getResources().getIdentifier("nocalabera", "drawable", "com.gallevia.animetest");
                    break;
            }
            corazones[0].setImageResource(idPuntuacion);
            corazones[1].setImageResource(idPuntuacion);
            corazones[2].setImageResource(idPuntuacion);
        } else {
            LinearLayout fallos = (LinearLayout) findViewById(R.id.contenedor_fallos);
            fallos.removeView(corazones[0]);
            fallos.removeView(corazones[1]);
            fallos.removeView(corazones[2]);
        }

        //Obtener el textView donde se pondrá el texto de las preguntas
        enunciado = (TextView) findViewById(R.id.enunciado);

        //Obtener el textView donde saldra en la parte superior en que pregunta vas del total
        TextView pregunta = (TextView) findViewById(R.id.pregunta);
        //Poner el texto en funcion de si estamos en modo reto o no
        if (!reto) {
            pregunta.setText("" + getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
        } else {
            // The challenge header shows contador - 1 as a percentage, so with 100 questions each
            // correct answer adds 1%.
            pregunta.setText("RETO: " + (contador - 1) + "%");
        }

        //Obtener los botones de las respuestas posibles
        botones = new Button[4];
        botones[0] = (Button) findViewById(R.id.boton1);
        botones[1] = (Button) findViewById(R.id.boton2);
        botones[2] = (Button) findViewById(R.id.boton3);
        botones[3] = (Button) findViewById(R.id.boton4);

        //Desactivar que el texto se ponga en mayúsculas para cada respuesta
        for (int i = 0; i < 4; i++) {
            botones[i].setTransformationMethod(null);
        }

        //Cargar las preguntas y plantear la primera
        cargarPreguntas(fase);
        plantearPregunta();

        //Acciones en función del botón de la respuesta seleccionada
        botones[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(1);
            }
        });

        botones[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                botones[0].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(2);
            }
        });

        botones[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[0].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(3);
            }
        });

        botones[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[0].setEnabled(false);
                comprobar(4);
            }
        });

    }


    /**
     * Cancels the previous question timer, releases the previous sound players, counts the
     * question in its theme's total, draws an unused random n, starts the 15-second timer and
     * shuffles the four answers onto the buttons.
     */
    public void plantearPregunta() {
        pausado = false;
        if (cuenta != null) {
            cuenta.cancel();
        }
        if (correcto != null) {
            correcto.release();
        }
        if (incorrecto != null) {
            incorrecto.release();
        }
        if (sonidoResultado != null) {
            sonidoResultado.release();
        }
        if (alarma != null) {
            alarma.release();
        }

        SharedPreferences.Editor editor;

        //Obtener una pregunta aleatoria del array cargado anteriormente por "cargarPreguntas"
        //También suma esa pregunta al total de preguntas planteadas del tema para después sacar la estadística
        if (!reto) {
            // totTema counts questions shown per theme and bienTema, incremented in comprobar,
            // counts correct ones; together they give a per-theme hit rate.
            editor = sp.edit();
            switch (bundle.getChar("Tema")) {
                case 'A':
                    editor.putInt("totTemaA", sp.getInt("totTemaA", 0) + 1);
                    break;
                case 'B':
                    editor.putInt("totTemaB", sp.getInt("totTemaB", 0) + 1);
                    break;
                case 'C':
                    editor.putInt("totTemaC", sp.getInt("totTemaC", 0) + 1);
                    break;
                case 'D':
                    editor.putInt("totTemaD", sp.getInt("totTemaD", 0) + 1);
                    break;
            }
            editor.apply();
            do {
                // random(10, 1) returns 1 to 10, matching the ten questions loaded for this phase;
                // since a phase ends by its 10th question, the loop always finds an unused number.
                n = random(10, 1);
            } while (dados.contains(n));
            dados.add(n);
        } else {
            do {
                n = random(TOTAL_PREGUNTAS_RETO, 1);
            } while (dados.contains(n));
            dados.add(n);

            //Mostrar la imagen correspondiente al tema de la pregunta que se plantee
            if (n <= 100) {
                temaReto = 'A';
                temaPregunta.setImageResource(R.drawable.titulo_dbz);
            } else if (n <= 200) {
                temaReto = 'B';
                temaPregunta.setImageResource(R.drawable.titulo_naruto);
            } else if (n <= 300) {
                temaReto = 'C';
                temaPregunta.setImageResource(R.drawable.titulo_bleach);
            } else {
                temaReto = 'D';
                temaPregunta.setImageResource(R.drawable.titulo_onepiece);
            }

            editor = sp.edit();
            switch (temaReto) {
                case 'A':
                    editor.putInt("totTemaA", sp.getInt("totTemaA", 0) + 1);
                    break;
                case 'B':
                    editor.putInt("totTemaB", sp.getInt("totTemaB", 0) + 1);
                    break;
                case 'C':
                    editor.putInt("totTemaC", sp.getInt("totTemaC", 0) + 1);
                    break;
                case 'D':
                    editor.putInt("totTemaD", sp.getInt("totTemaD", 0) + 1);
                    break;
            }
            editor.apply();
        }

        //Iniciar la cuenta atrás
        cuentaAtras(15000, 100);

        //Establecer el enunciado de la pregunta en el textView correspondiente
        enunciado.setText(preguntas[this.n-1]);

        //Crear un array auxiliar para guardar los datos de las respuestas en forma de numero aleatorio entre 4, no repetible
        ArrayList<Integer> dadosRespuestas = new ArrayList<>(4);

        for (int i = 0; i < 4; i++) {
            int s;
            do {
                s = random(4, 1);
            } while (dadosRespuestas.contains(s));
            dadosRespuestas.add(s);
            //Cargar las respuestas nuevo en los botones
            botones[s - 1].setText(opciones[this.n - 1][i]);
            botones[i].setTextColor(Color.BLACK);
            botones[i].setEnabled(true);

            //Guardar que respuesta es la correcta en este nuevo orden
            if (i == 0) {
                correcta = s;
            }
        }
    }


    /**
     * Stops the question timer, marks the question answered, records the result and shows a dialog
     * whose button either ends the game through terminar or poses the next question.
     */
    public void comprobar(int respuesta) {
        // Without this cancel the timer's onFinish could still run and count a timeout on top of
        // the answer.
        cuenta.cancel();
        pausado = true;

        if (respuesta == correcta) {
            //Cambiar el color del botón para indicar que es correcta
            if (reto || (!reto && (bundle.getInt("fase") < 5))) {
                botones[respuesta - 1].setTextColor(Color.parseColor("#3dae42"));
            }

            //Suma posicion a lo acertado
            SharedPreferences.Editor editor;
            if (!reto) {
                editor = sp.edit();
                switch (bundle.getChar("Tema")) {
                    case 'A':
                        editor.putInt("bienTemaA", sp.getInt("bienTemaA", 0) + 1);
                        break;
                    case 'B':
                        editor.putInt("bienTemaB", sp.getInt("bienTemaB", 0) + 1);
                        break;
                    case 'C':
                        editor.putInt("bienTemaC", sp.getInt("bienTemaC", 0) + 1);
                        break;
                    case 'D':
                        editor.putInt("bienTemaD", sp.getInt("bienTemaD", 0) + 1);
                        break;
                }
                editor.apply();
            } else {
                editor = sp.edit();
                switch (temaReto) {
                    case 'A':
                        editor.putInt("bienTemaA", sp.getInt("bienTemaA", 0) + 1);
                        break;
                    case 'B':
                        editor.putInt("bienTemaB", sp.getInt("bienTemaB", 0) + 1);
                        break;
                    case 'C':
                        editor.putInt("bienTemaC", sp.getInt("bienTemaC", 0) + 1);
                        break;
                    case 'D':
                        editor.putInt("bienTemaD", sp.getInt("bienTemaD", 0) + 1);
                        break;
                }
                editor.apply();
            }

            //Reproducir sonido de correcto, si corresponde
            if (sp.getBoolean("sonido", true)) {
                correcto = MediaPlayer.create(Test.this, R.raw.correcto);
                correcto.start();
            }

            //Crear dialogo para indicar que estás acertado
            final Dialog dialog = new Dialog(Test.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.correcto);
            //Hacer traslucido el fondo del dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Posicionar dialogo en centro pantalla
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // Moves the dialog up from the centre; the attributes object is changed in place
            // before show.
            lp.y = -300;

            //Acción del botón del dialogo de correcto
            Button ok = (Button) dialog.getWindow().findViewById(R.id.correcto_boton);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vista) {
                    dialog.cancel();
                    // After a correct answer the game ends on the 10th phase question or the 100th
                    // challenge question; otherwise the counter and header advance first and then
                    // the next question is posed.
                    if ((!reto && (contador == 10)) || (reto && (contador == 100))) {
                        terminar();
                    } else {
                        contador++;
                        TextView pregunta = (TextView) findViewById(R.id.pregunta);
                        if (!reto) {
                            pregunta.setText("" + getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
                        } else {
                            pregunta.setText("RETO: " + (contador - 1) + "%");
                        }
                        plantearPregunta();
                    }
                }
            });
            // Not cancelable, so the dialog's button is the only way to go on and the counter
            // cannot be skipped.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            //Cambiar el color del botón para indicar que no es correcta y coger el correcto
            if (reto || (!reto && (bundle.getInt("fase") < 5))) {
                botones[respuesta - 1].setTextColor(Color.RED);
                botones[correcta - 1].setTextColor(Color.parseColor("#3dae42"));
            }

            //Reproducir sonido de incorrecto, si corresponde
            if (sp.getBoolean("sonido", true)) {
                incorrecto = MediaPlayer.create(Test.this, R.raw.fallo);
                incorrecto.start();
            }

            //Si no estamos en el modo reto ir tachando los corazones
            if (!reto) {
                // fallos is the index of the next icon to mark, 0 to 2, so it is incremented only
                // after marking.
                corazones[fallos].setImageResource(idNoPuntuacion);
            }
            fallos++;

            //Crear dialogo para indicar que has fallado
            final Dialog dialog2 = new Dialog(Test.this);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.incorrecto);
            //Hacer traslucido el fondo del dialogo
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Posicionar dialogo en centro pantalla
            WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.y = -300;

            //Acción del botón del dialogo de incorrecto
            Button ok = (Button) dialog2.getWindow().findViewById(R.id.incorrecto_boton);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vista) {
                    dialog2.dismiss();
                    // Phase mode ends on the 10th question or the third miss; challenge mode ends
                    // on the first miss.
                    if ((!reto && (contador == 10 || fallos == 3)) || (reto && (contador == 100 || fallos >= 1))) {
                        terminar();
                    } else {
                        contador++;
                        TextView pregunta = (TextView) findViewById(R.id.pregunta);
                        if (!reto) {
                            pregunta.setText("" + getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
                        } else {
                            pregunta.setText("RETO: " + (contador - 1) + "%");
                        }
                        plantearPregunta();
                    }
                }
            });
            dialog2.setCancelable(false);
            dialog2.show();
        }
    }

    /**
     * Builds the result dialog, sets the OK handler that saves results and leaves, charges a life
     * and sets up the retry button after a loss, then shows the dialog and plays the result sound.
     */
    public void terminar() {
        final Dialog dialog3 = new Dialog(Test.this);
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setContentView(R.layout.resultado);
        //Animación
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.crecer);
        animation.reset();

        TextView texto = (TextView) dialog3.getWindow().findViewById(R.id.resultado_texto);
        final ImageView imagen = (ImageView) dialog3.getWindow().findViewById(R.id.resultado_imagen);
        Button ok = (Button) dialog3.getWindow().findViewById(R.id.ok);
        final LinearLayout contBot = (LinearLayout) dialog3.getWindow().findViewById(R.id.botones);
        final Button no = (Button) dialog3.getWindow().findViewById(R.id.no);

        ok.setText(R.string.terminar);
        no.setText(R.string.reintentar);


        if (!reto) {
            int resultado = 0;
            switch (bundle.getChar("Tema")) {
                case 'A':
                    // The image name comes from the stars kept, 3 - fallos; one miss in theme B
                    // gives "puntuacion2_naruto".
                    resultado = getResources().getIdentifier("puntuacion" + (3 - fallos) + "_dbz", "drawable", "com.gallevia.animetest");
                    break;
                case 'B':
                    resultado = getResources().getIdentifier("puntuacion" + (3 - fallos) + "_naruto", "drawable", "com.gallevia.animetest");
                    break;
                case 'C':
                    resultado = getResources().getIdentifier("puntuacion" + (3 - fallos) + "_bleach", "drawable", "com.gallevia.animetest");
                    break;
                case 'D':
                    resultado = getResources().getIdentifier("puntuacion" + (3 - fallos) + "_onepiece", "drawable", "com.gallevia.animetest");
                    break;
            }
            switch (fallos) {
                case 0:
                    texto.setText(R.string.perfecto);
                    // Passing with 0 to 2 misses removes the retry button; it stays only on a loss
                    // at 3 misses.
                    contBot.removeView(no);
                    break;
                case 1:
                    texto.setText(R.string.muy_bien);
                    contBot.removeView(no);
                    break;
                case 2:
                    texto.setText(R.string.bien);
                    contBot.removeView(no);
                    break;
                case 3:
                    texto.setText(R.string.no_conseguido);
                    break;
            }
            imagen.setImageResource(resultado);
            imagen.startAnimation(animation);
        } else {
            // Zero misses in challenge mode means all 100 questions were right; otherwise the text
            // shows the percentage reached, contador - 1.
            switch (fallos) {
                case 0:
                    texto.setText(getString(R.string.reto_completado));
                    contBot.removeView(no);
                    imagen.setImageResource(R.drawable.challenge_full);
                    break;
                default:
                    texto.setText(getString(R.string.has_completado) + (contador - 1) + getString(R.string.porc_reto));
                    imagen.setImageResource(R.drawable.challenge);
                    break;
            }
        }

        // Saves best stars and unlocked phase, or the challenge record, then sometimes shows an ad
        // and returns to the phase list or the theme list.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vista) {
                dialog3.dismiss();
                //Calcular y guardar cuantos aciertos has logrado en la fase
                SharedPreferences.Editor editor = sp.edit();
                if (!reto) {
                    // This local fase becomes a key such as "faseA3" and shadows the field, so the
                    // field is reached through Test.this.fase.
                    String fase = "";
                    switch (bundle.getChar("Tema")) {
                        case 'A':
                            fase = "faseA" + Test.this.fase;
                            break;
                        case 'B':
                            fase = "faseB" + Test.this.fase;
                            break;
                        case 'C':
                            fase = "faseC" + Test.this.fase;
                            break;
                        case 'D':
                            fase = "faseD" + Test.this.fase;
                            break;
                    }

                    // Keeps the best star count for the phase; a worse result leaves the stored
                    // value.
                    if (sp.getInt(fase, 0) <= (3 - fallos)) {
                        editor.putInt(fase, (3 - fallos));
                    }

                    //Si te has pasado la fase cargar la siguiente
                    switch (bundle.getChar("Tema")) {
                        case 'A':
                            // Unlocks the next phase only on a pass and only forward: passing
                            // phase 3 with faseActualA at 3 stores 4, while replaying phase 1
                            // changes nothing.
                            if (fallos < 3 && Test.this.fase + 1 > sp.getInt("faseActualA", 1)) {
                                editor.putInt("faseActualA", Test.this.fase + 1);
                            }
                            break;
                        case 'B':
                            if (fallos < 3 && Test.this.fase + 1 > sp.getInt("faseActualB", 1)) {
                                editor.putInt("faseActualB", Test.this.fase + 1);
                            }
                            break;
                        case 'C':
                            if (fallos < 3 && Test.this.fase + 1 > sp.getInt("faseActualC", 1)) {
                                editor.putInt("faseActualC", Test.this.fase + 1);
                            }
                            break;
                        case 'D':
                            if (fallos < 3 && Test.this.fase + 1 > sp.getInt("faseActualD", 1)) {
                                editor.putInt("faseActualD", Test.this.fase + 1);
                            }
                            break;
                    }
                } else {
                    //Si estamos en el modo reto y has batido el record guardarlo
                    if (sp.getInt("retoPuntuacion", 0) < contador) {
                        if (fallos == 1) {
                            editor.putInt("retoPuntuacion", contador - 1);
                        } else {
                            editor.putInt("retoPuntuacion", contador);
                        }
                    }
                }

                editor.apply();

                //Volver a la actividad anterior segun se esté o no en modo reto
                Intent intent;
                if (!reto) {
                    intent = new Intent(Test.this, Fases.class);
                    intent.putExtra("Tema", bundle.getChar("Tema"));
                } else {
                    intent = new Intent(Test.this, Temas.class);
                }
                pausado = true;

                // Non-premium players get the "video" placement with a 1 in 4 chance, and only
                // when it is ready.
                if(!isPremium && (random(4,1)==1)) {
                    if (UnityAds.isReady("video")) UnityAds.show(Test.this, "video");
                }

                finish();
                startActivity(intent);
            }
        });

        // A loss is 3 misses in a phase or 1 miss in the challenge; only then is a life charged
        // and retry wired up.
        if ((!reto && (fallos == 3)) || (reto && (fallos == 1))) {
            //Si no es premium y se tienen vidas decrementar una
            if (!isPremium && sp.getInt("vidas", 4) > 0) {
                nVidas--;

                //Fijar el nº de vidas
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();
                // A regeneration wait starts here only on the drop from the full 4; below that,
                // crearCuenta's onFinish chains the next wait itself.
                if (nVidas == 3) {
                    crearCuenta(tiempoEspera);
                }
            }
            // Retry opens the sin_vidas dialog: with zero stored lives it offers a rewarded video
            // or exit, otherwise it animates the life count and restarts the same phase or
            // challenge.
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vista) {
                    vidas.setVisibility(View.INVISIBLE);
                    final TextView noVidas, textoNoVidas;
                    final LinearLayout contBot;

                    sinVidas = new Dialog(Test.this);
                    sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    sinVidas.setContentView(R.layout.sin_vidas);
                    Button cargar = (Button) sinVidas.getWindow().findViewById(R.id.cargar_vidas);
                    final Button salir = (Button) sinVidas.getWindow().findViewById(R.id.salir_vidas);
                    noVidas = (TextView) sinVidas.getWindow().findViewById(R.id.novidas);
                    textoNoVidas = (TextView) sinVidas.getWindow().findViewById(R.id.novidas_text);
                    contBot = (LinearLayout) sinVidas.getWindow().findViewById(R.id.contenedor_botones);
                    cuentaVidas = (TextView) sinVidas.getWindow().findViewById(R.id.contador);

                    if (!isPremium && (sp.getInt("vidas", 4)) == 0) {
                        cargar.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View vista) {
                                dialog3.dismiss();
                                // Music is paused, trasAnuncio set so onResume builds the refill
                                // dialog on return, and pausado set so leaving for the ad opens no
                                // pause dialog.
                                if (UnityAds.isReady("rewardedVideo")) {
                                    if (mServ != null) mServ.pauseMusic();
                                    trasAnuncio = true;
                                    sinVidas.dismiss();
                                    pausado = true;
                                    UnityAds.show(Test.this, "rewardedVideo");
                                } else {
                                    Toast.makeText(Test.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        salir.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent;
                                if (!reto) {
                                    intent = new Intent(getApplicationContext(), Fases.class);
                                    intent.putExtra("Tema", bundle.getChar("Tema"));
                                } else {
                                    intent = new Intent(getApplicationContext(), Temas.class);
                                }
                                pausado = true;

                                finish();
                                startActivity(intent);
                            }
                        });

                        sinVidas.setCancelable(false);
                        sinVidas.show();
                    } else {
                        // Marks the refill animation so an interruption cancels its timer in
                        // onPause and restarts the activity in onResume.
                        dialogoVidas = true;
                        dialog3.dismiss();
                        textoNoVidas.setText("");
                        contBot.removeAllViews();
                        if (!isPremium) {
                            // Shows the count before this loss, nVidas + 1, and one second later
                            // the new nVidas, so 3 turns into 2 on screen.
                            noVidas.setText(String.valueOf(nVidas + 1));
                            noVidas.setTextColor(Color.WHITE);
                            noVidas.setTextSize(42);
                            noVidas.setBackgroundResource(R.drawable.like);
                        } else {
                            noVidas.setText("");
                            noVidas.setBackgroundResource(R.drawable.corazongold);
                        }
                        cargar.setVisibility(View.INVISIBLE);
                        salir.setVisibility(View.INVISIBLE);
                        noVidas.setHeight(100);
                        noVidas.setWidth(100);


                        // Two chained one-second timers: the first updates the number and
                        // countdown for non-premium players, the second restarts this activity
                        // with the same mode, theme and phase.
                        timer = new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (!isPremium) {
                                    noVidas.setText(String.valueOf(nVidas));
                                    cuentaVidas.setText(tiempoCuenta);
                                    timer = new CountDownTimer(1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            vidas.setText(String.valueOf(nVidas));
                                            Intent intent;
                                            if (!reto) {
                                                intent = new Intent(getApplicationContext(), Test.class);
                                                intent.putExtra("Tema", bundle.getChar("Tema"));
                                                intent.putExtra("fase", fase);
                                                intent.putExtra("reto", false);
                                            } else {
                                                intent = new Intent(getApplicationContext(), Test.class);
                                                intent.putExtra("reto", true);
                                            }
                                            // pausado stops onPause from opening the pause dialog
                                            // while finishing; paused false skips the music pause
                                            // and resume in this instance.
                                            pausado = true;
                                            paused = false;

                                            finish();
                                            startActivity(intent);
                                        }
                                    }.start();
                                } else {
                                    Intent intent;
                                    if (!reto) {
                                        intent = new Intent(getApplicationContext(), Test.class);
                                        intent.putExtra("Tema", bundle.getChar("Tema"));
                                        intent.putExtra("fase", fase);
                                        intent.putExtra("reto", false);
                                    } else {
                                        intent = new Intent(getApplicationContext(), Test.class);
                                        intent.putExtra("reto", true);
                                    }
                                    pausado = true;
                                    paused = false;

                                    finish();
                                    startActivity(intent);
                                }
                            }
                        }.start();
                    }

                    sinVidas.setCanceledOnTouchOutside(false);
                    sinVidas.show();
                }
            });
        }

        // Shown first and then made non-cancelable, so only its buttons close it.
        dialog3.show();
        dialog3.setCancelable(false);
        //Reproducir sonido si corresponde
        if (sp.getBoolean("sonido", true)) {
            // Uses the same loss rule as the life charge above to choose the failure or success
            // sound.
            if ((!reto && fallos == 3) || (reto && fallos == 1)) {
                sonidoResultado = MediaPlayer.create(Test.this, R.raw.no_conseguido);
                sonidoResultado.start();
            } else {
                sonidoResultado = MediaPlayer.create(Test.this, R.raw.conseguido);
                sonidoResultado.start();
            }
        }
    }

    /**
     * Replaces cuenta with a new started timer; pausar resumes a question by calling this with the
     * remaining time rebuilt from the progress bar.
     */
    public void cuentaAtras(int milisegundos, int intervalos) {
        cuenta = new CountDownTimer(milisegundos, intervalos) {
            public void onTick(long milisegundos) {
                // The cast applies before the division, which does not change the result here:
                // 7350 ms left gives progress 73.
                progressBar.setProgress((int) milisegundos / 100);
            }

            public void onFinish() {
                // Runs when the time runs out; the timeout counts as a miss and gets its own
                // dialog.
                progressBar.setProgress(0);
                // As in comprobar: no pause dialog over the time-out dialog.
                pausado = true;
                //Deshabilitar botones de respuestas
                for (int i = 0; i < botones.length; i++) {
                    botones[i].setEnabled(false);
                }

                //Tachar corazón al no contestar a tiempo
                corazones[fallos].setImageResource(idNoPuntuacion);
                fallos++;

                //Dialogo de tiempo agotado, cuenta como fallo
                final Dialog temp = new Dialog(Test.this);
                temp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                temp.setContentView(R.layout.tiempo);
                Button tiempo = (Button) temp.getWindow().findViewById(R.id.tiempo_boton);
                ImageView reloj = (ImageView) temp.getWindow().findViewById(R.id.reloj);
                //Cargar el efecto que se desea utilizar
                rotar = AnimationUtils.loadAnimation(Test.this, R.anim.rotar);
                rotar.setRepeatCount(Animation.INFINITE);
                rotar.reset();
                reloj.startAnimation(rotar);

                if (sp.getBoolean("sonido", true)) {
                    alarma = MediaPlayer.create(Test.this, R.raw.alarmaclock);
                    alarma.start();
                }

                tiempo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View vista) {
                        temp.cancel();
                        // End rule for a timeout: phase mode on the 10th question or third miss,
                        // challenge mode on the first miss.
                        if ((!reto && (contador == 10 || fallos == 3)) || (reto && (contador == 100 || fallos == 1))) {
                            terminar();
                        } else {
                            contador++;
                            TextView pregunta = (TextView) findViewById(R.id.pregunta);
                            if (!reto) {
                                pregunta.setText("" + getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
                            } else {
                                pregunta.setText("RETO: " + (contador - 1) + "%");
                            }
                            plantearPregunta();
                        }
                    }
                });
                temp.setCancelable(false);
                temp.show();
            }
        }.start();
    }

    /**
     * Phase mode loads questions (fase - 1) × 10 + 1 to fase × 10 into indexes 0–9, so phase 2 of
     * theme C reads pC11 to pC20. Challenge mode loads all four themes, 100 each, in order A, B,
     * C, D. Index 0 of each options row is answer "a", which plantearPregunta treats as the right
     * one.
     */
    public void cargarPreguntas(int fase) {
        //Obtener las preguntas correctas segun el tema y la fase en modo no-reto
        //Si se está en reto se obtienen las preguntas de los cuatro temas
        if (!reto) {
            preguntas = new String[10];
            opciones = new String[10][4];
            int rp;
            int i = 0;
            for (int k = (((fase - 1) * 10) + 1); k <= fase * 10; k++) {
                String respuestaA, respuestaB, respuestaC, respuestaD;
                String pregunta = "";

                // Resource names are built from the theme letter, such as "pA7" for the question
                // and "rA7a" to "rA7d" for its answers.
                switch (bundle.getChar("Tema")) {
                    case 'A':
                        pregunta = "pA" + k;
                        respuestaA = "rA" + k + "a";
                        respuestaB = "rA" + k + "b";
                        respuestaC = "rA" + k + "c";
                        respuestaD = "rA" + k + "d";
                        break;
                    case 'B':
                        pregunta = "pB" + k;
                        respuestaA = "rB" + k + "a";
                        respuestaB = "rB" + k + "b";
                        respuestaC = "rB" + k + "c";
                        respuestaD = "rB" + k + "d";
                        break;
                    case 'C':
                        pregunta = "pC" + k;
                        respuestaA = "rC" + k + "a";
                        respuestaB = "rC" + k + "b";
                        respuestaC = "rC" + k + "c";
                        respuestaD = "rC" + k + "d";
                        break;
                    case 'D':
                        pregunta = "pD" + k;
                        respuestaA = "rD" + k + "a";
                        respuestaB = "rD" + k + "b";
                        respuestaC = "rD" + k + "c";
                        respuestaD = "rD" + k + "d";
                        break;
                    default:
                        respuestaA = "";
                        respuestaB = "";
                        respuestaC = "";
                        respuestaD = "";
                }

                // getIdentifier resolves the name at run time to a string id in this package.
                rp = getResources().getIdentifier(pregunta, "string", "com.gallevia.animetest");

                int[] rr = new int[4];
                rr[0] = getResources().getIdentifier(respuestaA, "string", "com.gallevia.animetest");
                rr[1] = getResources().getIdentifier(respuestaB, "string", "com.gallevia.animetest");
                rr[2] = getResources().getIdentifier(respuestaC, "string", "com.gallevia.animetest");
                rr[3] = getResources().getIdentifier(respuestaD, "string", "com.gallevia.animetest");

                preguntas[i] = this.getString(rp);
                for (int r = 0; r <= 3; r++) {
                    opciones[i][r] = this.getString(rr[r]);
                }
                i++;
            }
        } else {
            // Indexes 0–99 get pA1–pA100, 100–199 get pB1–pB100, and so on, so the n drawn in
            // plantearPregunta maps back to its theme by hundreds.
            preguntas = new String[TOTAL_PREGUNTAS_RETO];
            opciones = new String[TOTAL_PREGUNTAS_RETO][4];
            int rp;
            int i = 0;
            int a = 1;
            for (int k = 1; k <= 100; k++) {
                String respuestaA, respuestaB, respuestaC, respuestaD;
                String pregunta = "";
                pregunta = "pA" + a;
                respuestaA = "rA" + a + "a";
                respuestaB = "rA" + a + "b";
                respuestaC = "rA" + a + "c";
                respuestaD = "rA" + a + "d";

                rp = getResources().getIdentifier(pregunta, "string", "com.gallevia.animetest");

                int[] rr = new int[4];
                rr[0] = getResources().getIdentifier(respuestaA, "string", "com.gallevia.animetest");
                rr[1] = getResources().getIdentifier(respuestaB, "string", "com.gallevia.animetest");
                rr[2] = getResources().getIdentifier(respuestaC, "string", "com.gallevia.animetest");
                rr[3] = getResources().getIdentifier(respuestaD, "string", "com.gallevia.animetest");

                preguntas[i] = this.getString(rp);
                for (int r = 0; r <= 3; r++) {
                    opciones[i][r] = this.getString(rr[r]);
                }
                i++;
                a++;
            }
            a = 1;
            for (int k = 101; k <= 200; k++) {
                String respuestaA, respuestaB, respuestaC, respuestaD;
                String pregunta = "";
                pregunta = "pB" + a;
                respuestaA = "rB" + a + "a";
                respuestaB = "rB" + a + "b";
                respuestaC = "rB" + a + "c";
                respuestaD = "rB" + a + "d";

                rp = getResources().getIdentifier(pregunta, "string", "com.gallevia.animetest");

                int[] rr = new int[4];
                rr[0] = getResources().getIdentifier(respuestaA, "string", "com.gallevia.animetest");
                rr[1] = getResources().getIdentifier(respuestaB, "string", "com.gallevia.animetest");
                rr[2] = getResources().getIdentifier(respuestaC, "string", "com.gallevia.animetest");
                rr[3] = getResources().getIdentifier(respuestaD, "string", "com.gallevia.animetest");

                preguntas[i] = this.getString(rp);
                for (int r = 0; r <= 3; r++) {
                    opciones[i][r] = this.getString(rr[r]);
                }
                i++;
                a++;
            }
            a = 1;
            for (int k = 201; k <= 300; k++) {
                String respuestaA, respuestaB, respuestaC, respuestaD;
                String pregunta = "";
                pregunta = "pC" + a;
                respuestaA = "rC" + a + "a";
                respuestaB = "rC" + a + "b";
                respuestaC = "rC" + a + "c";
                respuestaD = "rC" + a + "d";

                rp = getResources().getIdentifier(pregunta, "string", "com.gallevia.animetest");

                int[] rr = new int[4];
                rr[0] = getResources().getIdentifier(respuestaA, "string", "com.gallevia.animetest");
                rr[1] = getResources().getIdentifier(respuestaB, "string", "com.gallevia.animetest");
                rr[2] = getResources().getIdentifier(respuestaC, "string", "com.gallevia.animetest");
                rr[3] = getResources().getIdentifier(respuestaD, "string", "com.gallevia.animetest");

                preguntas[i] = this.getString(rp);
                for (int r = 0; r <= 3; r++) {
                    opciones[i][r] = this.getString(rr[r]);
                }
                i++;
                a++;
            }
            a = 1;
            for (int k = 301; k <= TOTAL_PREGUNTAS_RETO; k++) {
                String respuestaA, respuestaB, respuestaC, respuestaD;
                String pregunta = "";
                pregunta = "pD" + a;
                respuestaA = "rD" + a + "a";
                respuestaB = "rD" + a + "b";
                respuestaC = "rD" + a + "c";
                respuestaD = "rD" + a + "d";

                rp = getResources().getIdentifier(pregunta, "string", "com.gallevia.animetest");

                int[] rr = new int[4];
                rr[0] = getResources().getIdentifier(respuestaA, "string", "com.gallevia.animetest");
                rr[1] = getResources().getIdentifier(respuestaB, "string", "com.gallevia.animetest");
                rr[2] = getResources().getIdentifier(respuestaC, "string", "com.gallevia.animetest");
                rr[3] = getResources().getIdentifier(respuestaD, "string", "com.gallevia.animetest");


                preguntas[i] = this.getString(rp);
                for (int r = 0; r <= 3; r++) {
                    opciones[i][r] = this.getString(rr[r]);
                }
                i++;
                a++;
            }
        }
    }

    /**
     * Works out the lives regained since tiempoPasado, the back-dated moment saved by onDestroy,
     * and starts count for whatever is left of the current wait. With no stored time the default
     * is now, so nothing has elapsed.
     */
    protected void contadorVidas() {
        nVidas = sp.getInt("vidas", 4);
        Calendar calendar = Calendar.getInstance();
        long tiempoActual = calendar.getTimeInMillis();
        long tiempoPasado = sp.getLong("tiempoPasado", tiempoActual);
        if (nVidas < 4) {
            long tiempoTrasc = tiempoActual - tiempoPasado;

            // Each full 30-minute period adds one life and the remainder shortens the next wait.
            // With 75 minutes elapsed, the "more than twice" branch adds 2 and the wait is 30 - 15
            // = 15 minutes. The first branch starts no wait because 4 lives always reaches the
            // cap.
            if (tiempoTrasc > 4 * tiempoEspera) {
                nVidas += 4;
            } else if (tiempoTrasc > 3 * tiempoEspera) {
                nVidas += 3;
                crearCuenta((int) (tiempoEspera - (tiempoTrasc % tiempoEspera)));
            } else if (tiempoTrasc > tiempoEspera * 2) {
                nVidas += 2;
                crearCuenta((int) (tiempoEspera - (tiempoTrasc % tiempoEspera)));
            } else if (tiempoTrasc > tiempoEspera) {
                nVidas++;
                crearCuenta((int) (tiempoEspera - (tiempoTrasc % tiempoEspera)));
            } else {
                crearCuenta((int) (tiempoEspera - tiempoTrasc));
            }
        }
        // Lives never exceed 4, whatever branch ran above, and at 4 no countdown runs.
        if (nVidas >= 4) {
            nVidas = 4;
            if (count != null) count.cancel();
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vidas", nVidas);
        editor.apply();
    }

    /**
     * Each tick stores the remaining ms and formatted text and updates whichever refill dialog is
     * open. The finish adds a life, saves it, pulses the display and chains another full wait
     * while below 4.
     */
    protected void crearCuenta(int duracionCuenta) {
        count = new CountDownTimer(duracionCuenta, 1000) {
            public void onTick(long milisegundos) {
                tiempoRestante = (int) milisegundos;
                if (sinVidas != null && sinVidas.isShowing())
                    cuentaVidas.setText(String.format("%02d", milisegundos / 60000) + "m " + String.format("%02d", (milisegundos % 60000) / 1000) + "s");
                if (sinVidas2 != null && sinVidas2.isShowing())
                    cuentaVidas.setText(String.format("%02d", milisegundos / 60000) + "m " + String.format("%02d", (milisegundos % 60000) / 1000) + "s");
                tiempoCuenta = String.format("%02d", milisegundos / 60000) + "m " + String.format("%02d", (milisegundos % 60000) / 1000) + "s";
            }

            public void onFinish() {
                nVidas = nVidas + 1;
                vidas.setText(String.valueOf(nVidas));
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();
                Animation anim = AnimationUtils.loadAnimation(Test.this, R.anim.pulso);
                anim.setRepeatCount(0);
                anim.reset();
                vidas.startAnimation(anim);
                // Whether another 30-minute wait starts is decided from the number shown in vidas.
                if (Integer.parseInt(vidas.getText().toString()) < 4) {
                    crearCuenta(tiempoEspera);
                } else if (cuentaVidas != null) {
                    cuentaVidas.setText("");
                }
            }
        }.start();
    }

    /**
     * Stops the question timer and hides the board, so the question cannot be read during the
     * pause, then asks whether to abandon the game.
     */
    public void pausar() {
        pausado = true;
        progressBar.getProgress();
        cuenta.cancel();

        final LinearLayout fondoPrin = (LinearLayout) findViewById(R.id.fondoBase);
        fondoPrin.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.icon);
        builder.setMessage(R.string.abandonar_partida);

        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Decrementar vida al abandonar
                SharedPreferences.Editor editor = sp.edit();
                // Leaving a started game costs a life, taken from the stored count; nVidas too,
                // since onDestroy saves it.
                nVidas = sp.getInt("vidas", 4) - 1;
                editor.putInt("vidas", nVidas);
                editor.apply();

                dialog.dismiss();
                Intent intent;
                intent = new Intent(Test.this, Temas.class);

                pausado = true;

                finish();
                startActivity(intent);
            }
        });

        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pausado = false;
                // Resumes from the bar's value: progress 73 becomes a fresh 7300 ms timer,
                // accurate to 100 ms.
                cuentaAtras((progressBar.getProgress()) * 100, 100);

                fondoPrin.setVisibility(View.VISIBLE);
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Funcion para sacar un numero aleatorio
     *
     * @param max El numero maximo
     * @param min El numero minimo
     * @return El numero aleatorio
     */
    public int random(int max, int min) {
        // nextInt(max - min + 1) gives 0 to max - min, and adding min moves that to min to max;
        // random(4, 1) returns 1 to 4.
        return new Random().nextInt(((max - min) + 1)) + min;
    }

    /**
     * Leaving the app during a running question opens the pause dialog, so the timer does not keep
     * running in the background.
     */
    protected void onPause() {
        super.onPause();

        // Stops the refill animation; onResume restarts the activity instead of continuing it.
        if(dialogoVidas){
            timer.cancel();
        }

        if (!pausado) {
            pausar();
        }
        // Music pauses with the activity unless paused was cleared for a self-restart.
        if (paused) {
            if (mServ != null) {
                if (sp.getBoolean("musica", true)) {
                    mServ.pauseMusic();
                }
            }
        }
    }

    /**
     * Handles two returns: an interrupted refill dialog restarts the activity at once, and a
     * return from a rewarded video shows the refill dialog that grants one life.
     */
    protected void onResume() {
        super.onResume();

        if (dialogoVidas) {
            Intent intent;
            if (!reto) {
                intent = new Intent(getApplicationContext(), Test.class);
                intent.putExtra("Tema", bundle.getChar("Tema"));
                intent.putExtra("fase", fase);
                intent.putExtra("reto", false);
            } else {
                intent = new Intent(getApplicationContext(), Test.class);
                intent.putExtra("reto", true);
            }
            trasAnuncio = false;
            pausado = true;
            paused = false;
            finish();
            startActivity(intent);
        }

        if (trasAnuncio) {
            // Set so that an interruption of this dialog is also handled by the restart branch
            // above on the next resume.
            dialogoVidas = true;
            vidas.setVisibility(View.INVISIBLE);

            final TextView noVidas, textoNoVidas;
            final LinearLayout contBot;

            sinVidas2 = new Dialog(Test.this);
            sinVidas2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sinVidas2.setContentView(R.layout.sin_vidas);
            Button cargar = (Button) sinVidas2.getWindow().findViewById(R.id.cargar_vidas);
            final Button salir = (Button) sinVidas2.getWindow().findViewById(R.id.salir_vidas);
            noVidas = (TextView) sinVidas2.getWindow().findViewById(R.id.novidas);
            textoNoVidas = (TextView) sinVidas2.getWindow().findViewById(R.id.novidas_text);
            contBot = (LinearLayout) sinVidas2.getWindow().findViewById(R.id.contenedor_botones);
            cuentaVidas = (TextView) sinVidas2.getWindow().findViewById(R.id.contador);

            cuentaVidas.setText(tiempoCuenta);

            pausado = true;
            textoNoVidas.setText("");
            contBot.removeAllViews();

            noVidas.setText("0");
            noVidas.setTextColor(Color.WHITE);
            noVidas.setTextSize(42);
            noVidas.setBackgroundResource(R.drawable.like);

            salir.setVisibility(View.INVISIBLE);
            cargar.setVisibility(View.INVISIBLE);

            noVidas.setHeight(100);
            noVidas.setWidth(100);

            // The reward sets exactly one life and stores it, whatever the count was before.
            nVidas = 1;
            final SharedPreferences.Editor editor = sp.edit();
            editor.putInt("vidas", nVidas);
            editor.apply();

            // Shows 0 for a second, then 1 for a second, then restarts this mode with fresh music.
            timer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    noVidas.setText("1");
                    timer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            sinVidas2.dismiss();
                            trasAnuncio = false;
                            Intent intent = new Intent(getApplicationContext(), Test.class);
                            if (!reto) {
                                intent.putExtra("fase", fase);
                                intent.putExtra("Tema", bundle.getChar("Tema"));
                                intent.putExtra("reto", false);
                            } else {
                                intent.putExtra("reto", true);
                            }
                            pausado = true;
                            paused = false;

                            if (mServ != null) {
                                mServ.pauseMusic();
                            }
                            // The music service is stopped and unbound so the new instance starts
                            // it again in its own onCreate.
                            stopService(music);
                            doUnBindService();

                            finish();
                            startActivity(intent);
                        }
                    }.start();
                }
            }.start();

            sinVidas2.setCancelable(false);
            sinVidas2.show();
        }

        if (paused) {
            if (mServ != null) {
                if (sp.getBoolean("musica", true)) {
                    mServ.resumeMusic();
                }
            }
        }
    }

    /**
     * Releases sound players and stops the music service. Non-premium players also get their lives
     * saved with a back-dated tiempoPasado.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (correcto !=null) {
            correcto.release();
        }
        if (incorrecto !=null) {
            incorrecto.release();
        }
        if (sonidoResultado !=null) {
            sonidoResultado.release();
        }
        if (alarma !=null) {
            alarma.release();
        }
        if (mServ != null) {
            if (sp.getBoolean("musica", true)) {
                mServ.pauseMusic();
            }
        }
        stopService(music);
        doUnBindService();

        if (!isPremium) {
            if (count != null) {
                count.cancel();
            }

            Calendar calendar = Calendar.getInstance();
            SharedPreferences.Editor editor = sp.edit();
            // Back-dates by the part of the wait already spent, so contadorVidas can resume it: 10
            // minutes left stores now minus 20 minutes, and relaunching 5 minutes later sees 25
            // minutes elapsed and waits 5.
            editor.putLong("tiempoPasado", calendar.getTimeInMillis() - (tiempoEspera - tiempoRestante));
            editor.putInt("vidas", nVidas);
            editor.apply();
        }
    }


    /**
     * Volume keys always adjust the music stream with the system slider. Back is always consumed,
     * so it never leaves directly, and opens the pause dialog only during a running question.
     * Other keys return false for default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (!pausado) {
                    pausar();
                }
                return true;
        }
        return false;
    }

    /**
     * Left empty: the return from a rewarded video is handled in onResume through trasAnuncio, not
     * in these callbacks.
     */
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
    }

    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String s) {
    }
}
