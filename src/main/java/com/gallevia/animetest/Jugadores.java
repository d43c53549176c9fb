/*
 * Runs the player setup screen, where between 2 and 10 player names are entered and four theme
 * toggles are set before starting the Bomba activity. onCreate reads the saved player count, names
 * and theme flags from the "Settings" preferences and builds one EditText per player into two
 * columns. The add and remove buttons keep textoJugadores, the columns and jugadores in step.
 * Start passes everything to Bomba as extras and saves it back. A bound music service is paused
 * and resumed across the lifecycle, except when the back key leads to Temas.
 */
package com.gallevia.animetest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Jugadores extends Activity {

    /**
     * One field per player in order: index i holds player i+1, so its size must always equal
     * jugadores.
     */
    private List<EditText> textoJugadores = new ArrayList<>();
    /**
     * Kept between 2 and 10 by hiding the add and remove containers at the limits; it also indexes
     * the ten-entry fondos array.
     */
    private int jugadores = 2;
    private SharedPreferences sp;
    /**
     * True except after the back key; onPause pauses music only when this is true, and onResume
     * resets it.
     */
    private boolean paused = true;
    private AudioManager audio;
    //Música
    private PlayMusicInicio mServ;
    /**
     * Set as soon as bindService is called, not when the connection arrives, so doUnBindService
     * knows an unbind is owed.
     */
    private boolean mIsBound = false;
    private Intent music;
    /**
     * Each flag means that theme is selected; starting the game requires at least one to be true.
     */
    private boolean touchTema1, touchTema2, touchTema3, touchTema4;

//Con el objetivo de controlar que el audio en pausa
//Creación de la clase ServiceConnection que pemite
//comunicación entre los componentes de una APP y los
//Servicios que se estén ejecutando
    private ServiceConnection Scon = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            // The connection arrives asynchronously after bindService, so mServ can still be null
            // during the first onResume; every use checks for null.
            mServ = ((PlayMusicInicio.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the lifecycle methods stop calling into a service that has gone away.
            mServ = null;
        }
    };

    //Método que permite bindServices
    void doBindService(){

        // BIND_AUTO_CREATE creates the service if it is not running yet.
        bindService(new Intent(this,PlayMusicInicio.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;

    }

    //Método que permite unbindServices
    void doUnBindService(){

        // Unbinding a connection that was never bound throws IllegalArgumentException, which
        // happens whenever music was off at creation.
        if(mIsBound){
            unbindService(Scon);
            mIsBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.jugadores);

        // The same preferences file holds musica, Njugadores, jugadorN names and the temaBombaN
        // flags read and written here.
        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        //Cambiar el color a la barra en lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color:
            window.setStatusBarColor(Color.parseColor("#000000"));

        }

        //Música
        music = new Intent(this, PlayMusicInicio.class);
        // The service is both bound, for pause and resume control, and started; onDestroy stops it
        // and then unbinds.
        if (sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Falls back to 2 players when nothing was saved.
        jugadores = sp.getInt("Njugadores", 2);
        final LinearLayout contenedorJugadores1 = (LinearLayout) findViewById(R.id.contenedor_jugadores1);
        final LinearLayout contenedorJugadores2 = (LinearLayout) findViewById(R.id.contenedor_jugadores2);
        Button anadirJugador = (Button) findViewById(R.id.anadir_jugador);
        Button borrarJugador = (Button) findViewById(R.id.borrar_jugador);
        Button comenzarBomba = (Button) findViewById(R.id.comenzar_bomba);
        final ImageView tema1 = (ImageView) findViewById(R.id.tema_bomba1);
        final ImageView tema2 = (ImageView) findViewById(R.id.tema_bomba2);
        final ImageView tema3 = (ImageView) findViewById(R.id.tema_bomba3);
        final ImageView tema4 = (ImageView) findViewById(R.id.tema_bomba4);
        // All themes start selected; only a saved false deselects one and shows its disabled
        // image.
        touchTema1 = touchTema2 = touchTema3 = touchTema4 = true;
        if(!sp.getBoolean("temaBomba1", true)){
            touchTema1 = false;
            tema1.setImageResource(R.drawable.titulo_dbz_dis);
        }
        if(!sp.getBoolean("temaBomba2", true)){
            touchTema2 = false;
            tema2.setImageResource(R.drawable.titulo_naruto_dis);
        }
        if(!sp.getBoolean("temaBomba3", true)){
            touchTema3 = false;
            tema3.setImageResource(R.drawable.titulo_bleach_dis);
        }
        if(!sp.getBoolean("temaBomba4", true)){
            touchTema4 = false;
            tema4.setImageResource(R.drawable.titulo_onepiece_dis);
        }

        final LinearLayout contenedorAnadir = (LinearLayout) findViewById(R.id.contenedor_anadir_jugador);
        final LinearLayout contenedorBorrar = (LinearLayout) findViewById(R.id.contenedor_borrar_jugador);

        // One background per player slot, indexed by player number minus one, which is why the
        // count stops at 10.
        final Drawable fondos[] = new Drawable[10];
        fondos[0] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador1);
        fondos[1] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador2);
        fondos[2] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador3);
        fondos[3] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador4);
        fondos[4] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador5);
        fondos[5] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador6);
        fondos[6] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador7);
        fondos[7] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador8);
        fondos[8] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador9);
        fondos[9] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.jugador10);

        for (int cont = 1; cont <= jugadores; cont++) {

            String idJugador = "jugador" + cont;

            EditText nombreJugador;

            // Inflated with the first column as parent only for layout params; attachToRoot is
            // false because the field is added to a column below.
            nombreJugador = (EditText) getLayoutInflater().inflate(R.layout.selector_fondo, contenedorJugadores1, false);

            nombreJugador.setBackgroundDrawable(fondos[cont - 1]);



            // Uses the saved name, or the literal "Jugador N" if none was saved.
            nombreJugador.setText(sp.getString(idJugador, "Jugador " + cont));

            nombreJugador.setImeOptions(EditorInfo.IME_ACTION_DONE);

            //Mostrar Teclado
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.showSoftInput(nombreJugador, InputMethodManager.SHOW_IMPLICIT);

            // Players 1 to 5 go in the first column and the rest in the second. Once a sixth
            // exists, the first column is narrowed to half the screen width minus 25 px, for
            // example 1080 px wide gives 515.
            if (cont < 6) {
                contenedorJugadores1.addView(nombreJugador);
            } else {
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);

                contenedorJugadores1.getLayoutParams().width = point.x / 2 - 25;

                contenedorJugadores2.addView(nombreJugador);
            }

            textoJugadores.add(nombreJugador);

        }

        // At the maximum of 10 the add control is hidden.
        if (jugadores == 10) {
            contenedorAnadir.setVisibility(View.INVISIBLE);

        }
        // Removing is allowed only while more than 2 players exist.
        if (jugadores > 2) {
            contenedorBorrar.setVisibility(View.VISIBLE);

        }
        anadirJugador.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Incremented first, so jugadores is now the new player's number. Going from 5 to
                // 6 uses fondos[5] and puts the field in the second column.
                jugadores++;

                if (jugadores >= 10) {
                    contenedorAnadir.setVisibility(View.INVISIBLE);

                }
                if (jugadores > 2) {
                    contenedorBorrar.setVisibility(View.VISIBLE);

                }


                EditText nuevoJugador;

                nuevoJugador = (EditText) getLayoutInflater().inflate(R.layout.selector_fondo, contenedorJugadores1, false);

                nuevoJugador.setBackgroundDrawable(fondos[jugadores - 1]);

                // New players get the string resource plus their number, not the literal used for
                // unsaved names in onCreate.
                nuevoJugador.setText(getString(R.string.jugador) + jugadores);

                if (jugadores < 6) {
                    contenedorJugadores1.addView(nuevoJugador);
                } else {

                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getSize(point);

                    contenedorJugadores1.getLayoutParams().width = point.x / 2 - 25;

                    contenedorJugadores2.addView(nuevoJugador);

                }

                nuevoJugador.setImeOptions(EditorInfo.IME_ACTION_DONE);

                textoJugadores.add(nuevoJugador);

            }
        });
        borrarJugador.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Tested before the decrement: the last player is number jugadores, so 6 or more
                // means it sits in the second column. At 6 it is removed from column two and the
                // count becomes 5.
                if (jugadores < 6) {
                    EditText borrarJugador = textoJugadores.get(textoJugadores.size() - 1);
                    contenedorJugadores1.removeView(borrarJugador);
                } else {
                    EditText borrarJugador = textoJugadores.get(textoJugadores.size() - 1);
                    contenedorJugadores2.removeView(borrarJugador);
                }
                // The list entry is removed as well, keeping the index-to-player mapping intact.
                textoJugadores.remove(textoJugadores.size() - 1);
                jugadores--;


                // Back at 2, hide remove so the count can never drop below the minimum.
                if (jugadores == 2) {
                    contenedorBorrar.setVisibility(View.INVISIBLE);

                }
                // Dropping from 10 to 9 makes adding possible again.
                if (jugadores == 9) {
                    contenedorAnadir.setVisibility(View.VISIBLE);

                }
                // After the decrement, index jugadores - 1 is the field of the last remaining
                // player.
                EditText ultimoJugador = textoJugadores.get(jugadores - 1);
                ultimoJugador.setImeOptions(EditorInfo.IME_ACTION_DONE);


            }
        });
        comenzarBomba.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With no theme selected, the start is refused with a toast and nothing is saved.
                if (!touchTema1 && !touchTema2 && !touchTema3 && !touchTema4) {
                    Toast.makeText(Jugadores.this, R.string.debes_seleccionar, Toast.LENGTH_LONG).show();
                } else {

                    // Count, names and theme flags go to Bomba as extras and are also persisted,
                    // so the next visit restores them. Note the extras use keys "temaN" while the
                    // preferences use "temaBombaN".
                    Intent intent = new Intent(Jugadores.this, Bomba.class);
                    intent.putExtra("Njugadores", jugadores);

                    SharedPreferences.Editor editor = sp.edit();

                    editor.putInt("Njugadores", jugadores);

                    for (int cont = 1; cont <= jugadores; cont++) {

                        String idJugador = "jugador" + cont;

                        // Each name is read straight from its field, so edits made in any field
                        // are captured here.
                        intent.putExtra(idJugador, textoJugadores.get(cont - 1).getText().toString());

                        editor.putString(idJugador, textoJugadores.get(cont - 1).getText().toString());

                    }

                    intent.putExtra("tema1", touchTema1);
                    editor.putBoolean("temaBomba1", touchTema1);
                    intent.putExtra("tema2", touchTema2);
                    editor.putBoolean("temaBomba2", touchTema2);
                    intent.putExtra("tema3", touchTema3);
                    editor.putBoolean("temaBomba3", touchTema3);
                    intent.putExtra("tema4", touchTema4);
                    editor.putBoolean("temaBomba4", touchTema4);

                    // apply writes asynchronously; the values are already in the intent, so Bomba
                    // does not depend on the write finishing.
                    editor.apply();

                    // Finishing before starting Bomba keeps this screen off the back stack.
                    finish();
                    startActivity(intent);

                }

            }
        });
        tema1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each tap flips the flag and swaps between the normal and the disabled image; the
                // other three themes work the same way.
                if(touchTema1){
                    touchTema1 = false;
                    tema1.setImageResource(R.drawable.titulo_dbz_dis);

                } else {
                    touchTema1 = true;
                    tema1.setImageResource(R.drawable.titulo_dbz);

                }

            }
        });
        tema2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(touchTema2){
                    touchTema2 = false;
                    tema2.setImageResource(R.drawable.titulo_naruto_dis);

                } else {
                    touchTema2 = true;
                    tema2.setImageResource(R.drawable.titulo_naruto);

                }

            }
        });
        tema3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(touchTema3){
                    touchTema3 = false;
                    tema3.setImageResource(R.drawable.titulo_bleach_dis);

                } else {
                    touchTema3 = true;
                    tema3.setImageResource(R.drawable.titulo_bleach);

                }

            }
        });
        tema4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(touchTema4){
                    touchTema4 = false;
                    tema4.setImageResource(R.drawable.titulo_onepiece_dis);

                } else {
                    touchTema4 = true;
                    tema4.setImageResource(R.drawable.titulo_onepiece);

                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();


        // Music pauses only if this pause is not the back-key transition, the service is
        // connected, and music is enabled.
        if (paused) {
            if (mServ != null) {
                //Añado que compruebe si la música está activada
                if(sp.getBoolean("musica", true)){
                    mServ.pauseMusic();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so a later pause, such as leaving the app, pauses music again.
        paused = true;

        if (mServ != null) {
            //Añado que compruebe si la música está activada
            if(sp.getBoolean("musica", true)){
                mServ.resumeMusic();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The service is stopped before the binding is released.
        stopService(music);

        doUnBindService();
    }

    //Botones del móvil
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The volume keys adjust the music stream directly and show the system volume UI;
        // returning true consumes the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_BACK:
                // Clearing paused makes the coming onPause leave the music playing while moving to
                // Temas.
                paused = false;

                Intent intent = new Intent(Jugadores.this, Temas.class);
                finish();
                startActivity(intent);

                return true;
            default:
                // Any other key is not handled here and falls through to default processing.
                return false;
        }
    }

}
