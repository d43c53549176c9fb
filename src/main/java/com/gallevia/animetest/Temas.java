/*
 * Runs the topic-selection screen of a quiz game. It shows a lives counter that regains one life
 * every 30 minutes, animates the entry buttons, and sends taps either to the quiz screens or to a
 * dialog that refills lives. Non-premium state is kept in SharedPreferences under "vidas" and
 * "tiempoPasado". The navigation handlers, the back key and onDestroy each cancel the
 * CountDownTimer and write both keys, so contadorVidas can credit the time that passed on the next
 * visit. A bound music service is paused or resumed around lifecycle changes, controlled by the
 * paused flag that navigation clears. Premium goes through IabHelper: a tap queries inventory,
 * then either restores an owned purchase or launches the purchase flow.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevia.animetest.util.IabHelper;
import com.gallevia.animetest.util.IabResult;
import com.gallevia.animetest.util.Inventory;
import com.gallevia.animetest.util.Purchase;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Calendar;
import java.util.Locale;

public class Temas extends Activity implements IUnityAdsListener {

    /**
     * Set when Scon connects and cleared on disconnect, so each use checks for null; it stays null
     * when music is off and the service is never bound.
     */
    private PlayMusicInicio mServ;
    private Intent music;
    /**
     * Backing store "Settings" for this screen's keys: "premium", "vidas", "tiempoPasado",
     * "musica" and "retoPuntuacion".
     */
    private SharedPreferences sp;
    private TextView vidas, contador;
    private ImageButton comprar;
    /**
     * The current life-regeneration timer; each crearCuenta call replaces it, and it is cancelled
     * before leaving so its onFinish does not add a life after the state has been saved.
     */
    private CountDownTimer count;
    private AudioManager audio;
    /**
     * Regeneration period of 30 minutes in milliseconds (30 × 60 × 1000 = 1,800,000).
     */
    final int tiempoEspera = 1800000;
    /**
     * tiempoRestante holds the last millisUntilFinished of the running timer; it starts at the
     * full period, so the saved period start equals now when no tick has happened yet.
     */
    int tiempoRestante =  tiempoEspera, nVidas;
    /**
     * True once the topic list layout has replaced the first layout; the back key uses it to
     * choose between reloading this screen and going to MainActivity.
     */
    private boolean temasShowing;
    private IabHelper mHelper;
    private final String  base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * trasAnuncio records that a rewarded video was launched, so the next onResume grants a life;
     * mIsBound records whether doBindService ran.
     */
    private boolean isPremium = false, trasAnuncio =false, mIsBound = false;
    /**
     * Starts true so that leaving the app pauses the music; handlers set it false just before
     * moving to another screen, so the music keeps playing across the switch.
     */
    protected boolean paused = true;

    private ServiceConnection Scon = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((PlayMusicInicio.ServiceBinder)binder).getService();

        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * Marks the binding at once so that doUnBindService knows to release it; it is called only
     * when the music setting is on.
     */
    void doBindService(){
        bindService(new Intent(this,PlayMusicInicio.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Guarded by mIsBound because onDestroy calls this even when music was disabled and nothing
     * was bound.
     */
    void doUnBindService(){
        if(mIsBound)
        {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    static final String SKU_PREMIUM = "premium";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult matches on it to hand the
     * billing result back to mHelper.
     */
    static final int RC_REQUEST = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temas_reto);

        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Premium state is read first because it decides whether the lives count and the countdown
        // are shown at all.
        isPremium = sp.getBoolean("premium",false);

        comprar = (ImageButton) findViewById(R.id.comprar);
        contador = (TextView) findViewById(R.id.contador);
        vidas = (TextView) findViewById(R.id.vidas);

        // The buy button art is localized by comparing the lowercased display language name
        // against the Spanish name.
        if (Locale.getDefault().getDisplayLanguage().toLowerCase().equals("español")) {
            comprar.setBackgroundResource(R.drawable.boton_comprar_es);
        } else {
            comprar.setBackgroundResource(R.drawable.boton_comprar);
        }

        // Premium users see a gold heart instead of a count and no buy button, and no countdown is
        // created for them.
        if (isPremium){
            comprar.setVisibility(View.INVISIBLE);
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.corazongold);
        }else {
            // Defaults to the full stock of 4 lives when nothing has been stored.
            nVidas = sp.getInt("vidas", 4);
            vidas.setText(String.valueOf(nVidas));

            // Assumes the button background is a StateListDrawable whose current state is an
            // AnimationDrawable; any other drawable makes this cast throw.
            AnimationDrawable anim = (AnimationDrawable)((StateListDrawable) comprar.getBackground()).getCurrent();
            anim.start();

            // Credits the lives regained while the screen was closed and starts the timer for the
            // next one.
            contadorVidas();
        }

        // Billing setup starts here and completes asynchronously through the listener.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                result.isSuccess();
            }
        });

        temasShowing = false;

        // Registers this activity as the ad listener; the rewarded video is shown later from
        // noVidas.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);

        // Status bar colouring needs Lollipop or later, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        music = new Intent(this, PlayMusicInicio.class);
        // Music starts and binds only when the "musica" preference is on, which defaults to on.
        if (sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }

        // Used by onKeyDown to route the volume keys to the music stream.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ImageButton animes = (ImageButton) findViewById(R.id.boton_animes);
        Button reto = (Button) findViewById(R.id.boton_reto);
        ImageButton bomba = (ImageButton) findViewById(R.id.boton_bomba);

        // Three copies of the same grow animation, with offsets of 500, 1000 and 1500 ms, make the
        // buttons appear one after another.
        Animation crecer = AnimationUtils.loadAnimation(this, R.anim.crecer);
        crecer.setStartOffset(500);
        crecer.reset();

        Animation crecer2 = AnimationUtils.loadAnimation(this, R.anim.crecer);
        crecer2.setStartOffset(1000);
        crecer2.reset();

        Animation crecer3 = AnimationUtils.loadAnimation(this, R.anim.crecer);
        crecer3.setStartOffset(1500);
        crecer3.reset();

        animes.setVisibility(View.VISIBLE);
        animes.startAnimation(crecer);

        reto.setVisibility(View.VISIBLE);
        reto.startAnimation(crecer2);

        bomba.setVisibility(View.VISIBLE);
        bomba.startAnimation(crecer3);

        // The challenge button shows the stored best challenge score as a percentage, or 0% when
        // none is saved.
        reto.setText("  " + String.valueOf(sp.getInt("retoPuntuacion", 0)) + "%");

        // Swaps the topic list layout in place of the first layout instead of starting a new
        // activity.
        animes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(R.layout.temas);

                // Views must be looked up again because the earlier references belong to the
                // layout just replaced; the running countdown then writes to contador, which now
                // points at the new view.
                vidas = (TextView) findViewById(R.id.vidas);
                contador = (TextView) findViewById(R.id.contador);
                comprar = (ImageButton) findViewById(R.id.comprar);

                if (isPremium){
                    comprar.setVisibility(View.INVISIBLE);
                    vidas.setText("");
                    vidas.setBackgroundResource(R.drawable.corazongold);
                } else {
                    AnimationDrawable anim = (AnimationDrawable)((StateListDrawable) comprar.getBackground()).getCurrent();
                    anim.start();

                    nVidas = sp.getInt("vidas", 4);
                    vidas.setText(String.valueOf(nVidas));
                }

                // The new buy button needs its own listener, since the one set at the end of
                // onCreate belonged to the old view.
                comprar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });

                temasShowing = true;

                Button DragonBall = (Button) findViewById(R.id.dragonBall);
                Button Naruto = (Button) findViewById(R.id.naruto);
                Button Bleach = (Button) findViewById(R.id.bleach);
                Button OnePiece = (Button) findViewById(R.id.onePiece);

                // Each topic button follows the same flow and differs only in the Tema character
                // passed to Fases, 'A' to 'D'.
                DragonBall.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Entry is allowed for premium users or when the stored life count is
                        // above zero; otherwise the refill dialog opens.
                        if (isPremium || sp.getInt("vidas", 4) > 0) {

                            paused = false;
                            if (!isPremium) {
                                if (count != null) {
                                    count.cancel();
                                }

                                // Saves the start of the current regeneration period. With 10
                                // minutes left (tiempoRestante 600,000) the value is now minus
                                // 1,200,000 ms, so contadorVidas later measures elapsed time from
                                // that point.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                                        (tiempoEspera - tiempoRestante));
                                editor.putInt("vidas", nVidas);
                                editor.apply();
                            }

                            Intent intent = new Intent(Temas.this, Fases.class);
                            intent.putExtra("Tema", 'A');
                            intent.putExtra("reto", false);
                            // The activity finishes before Fases starts, so onDestroy runs and
                            // writes the lives and period start again.
                            finish();
                            startActivity(intent);
                        } else {
                            noVidas();
                        }
                    }
                });

                Naruto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (isPremium || sp.getInt("vidas", 4) > 0) {

                            paused = false;
                            if (!isPremium) {
                                if (count != null) {
                                    count.cancel();
                                }

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                                        (tiempoEspera - tiempoRestante));
                                editor.putInt("vidas", nVidas);
                                editor.apply();
                            }

                            Intent intent = new Intent(Temas.this, Fases.class);
                            intent.putExtra("Tema", 'B');
                            intent.putExtra("reto", false);
                            finish();
                            startActivity(intent);
                        } else {
                            noVidas();
                        }
                    }
                });

                Bleach.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (isPremium || sp.getInt("vidas", 4) > 0) {

                            paused = false;
                            if (!isPremium) {
                                if (count != null) {
                                    count.cancel();
                                }

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                                        (tiempoEspera - tiempoRestante));
                                editor.putInt("vidas", nVidas);
                                editor.apply();
                            }

                            Intent intent = new Intent(Temas.this, Fases.class);
                            intent.putExtra("Tema", 'C');
                            intent.putExtra("reto", false);
                            finish();
                            startActivity(intent);
                        } else {
                            noVidas();
                        }
                    }
                });

                OnePiece.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (isPremium || sp.getInt("vidas", 4) > 0) {

                            paused = false;

                            if (!isPremium) {
                                if (count != null) {
                                    count.cancel();
                                }

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                                        (tiempoEspera - tiempoRestante));
                                editor.putInt("vidas", nVidas);
                                editor.apply();
                            }

                            Intent intent = new Intent(Temas.this, Fases.class);
                            intent.putExtra("Tema", 'D');
                            intent.putExtra("reto", false);
                            finish();
                            startActivity(intent);
                        } else {
                            noVidas();
                        }
                    }
                });
            }
        });

        // The challenge entry goes straight from the first layout to Test with reto true, using
        // the same lives check and save as the topics.
        reto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isPremium || sp.getInt("vidas", 4) > 0) {

                    if (!isPremium) {
                        if (count != null) {
                            count.cancel();
                        }

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                                (tiempoEspera - tiempoRestante));
                        editor.putInt("vidas", nVidas);
                        editor.apply();
                    }

                    Intent intent = new Intent(Temas.this, Test.class);
                    intent.putExtra("reto", true);
                    finish();
                    startActivity(intent);
                } else {
                    noVidas();
                }
            }
        });

        // The bomb button leads to Jugadores without any lives check, but still saves the timer
        // state for non-premium users.
        bomba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPremium) {
                    if (count != null) {
                        count.cancel();
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                            (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                }

                paused = false;
                Intent intent = new Intent(Temas.this, Jugadores.class);
                finish();
                startActivity(intent);
            }
        });


        // Opens the premium dialog by querying owned purchases; the answer arrives in
        // mGotInventoryListener.
        comprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

    /**
     * Shows a non-cancelable dialog that offers a rewarded video to refill lives, or a button that
     * closes it.
     */
    public void noVidas(){
        final Dialog noVidas = new Dialog(this);
        noVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noVidas.setContentView(R.layout.sin_vidas);

        Button cargarVidas = (Button) noVidas.getWindow()
                .findViewById(R.id.cargar_vidas);

        Button salirVidas = (Button) noVidas.getWindow()
                .findViewById(R.id.salir_vidas);

        cargarVidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no video is ready, only a toast is shown and the dialog stays open.
                if(UnityAds.isReady("rewardedVideo")){

                    if(mServ != null) {
                        // Music is paused for the video; trasAnuncio tells onResume, which runs
                        // when this activity comes back, to grant the life.
                        mServ.pauseMusic();
                    }

                    trasAnuncio = true;
                    noVidas.dismiss();
                    UnityAds.show(Temas.this, "rewardedVideo");

                }else{
                    Toast.makeText(getApplicationContext(), R.string.no_ad, Toast.LENGTH_SHORT).show();
                }
            }
        });

        salirVidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noVidas.dismiss();
            }
        });

        noVidas.setCancelable(false);
        noVidas.show();
    }

    // Restores the lives earned while away (one every 30 minutes) and restarts the countdown
    protected void contadorVidas() {

        // Both the count and the period start come from storage; a missing tiempoPasado defaults
        // to now, which gives dif 0 and a full 30-minute countdown.
        nVidas = sp.getInt("vidas", 4);
        long tiempoActual = Calendar.getInstance().getTimeInMillis();
        long tiempoPasado = sp.getLong("tiempoPasado", tiempoActual);
        long dif;

        // At full lives nothing is credited and no timer starts.
        if (nVidas < 4) {

            dif = tiempoActual - tiempoPasado;

            // Each full period elapsed adds a life, and the timer resumes for the rest of the
            // period. For example, with 2 lives and dif 2,700,000, one life is added and
            // crearCuenta gets 1,800,000 − 900,000 = 900,000 ms. Past four periods no timer is
            // started, because the cap below fills the count.
            if (dif > tiempoEspera * 4) {
                nVidas = nVidas + 4;
            } else if (dif > tiempoEspera * 3) {
                nVidas = nVidas + 3;
                crearCuenta((int) (tiempoEspera - (dif % tiempoEspera)));
            } else if (dif > tiempoEspera * 2) {
                nVidas = nVidas + 2;
                crearCuenta((int) (tiempoEspera - (dif % tiempoEspera)));
            } else if (dif > tiempoEspera) {
                nVidas++;
                crearCuenta((int) (tiempoEspera - (dif % tiempoEspera)));
            } else {
                crearCuenta((int) (tiempoEspera - dif));
            }

        }

        // Caps the count at 4 and cancels any timer just started; for example, 1 life plus 3 after
        // more than 90 minutes reaches the cap.
        if (nVidas >= 4) {
            nVidas = 4;
            if (count != null) count.cancel();
        }

        // The corrected count is written back so that the entry checks and later visits see it.
        vidas.setText(String.valueOf(nVidas));
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vidas", nVidas);
        editor.apply();
    }

    /**
     * Counts down tiempo milliseconds with one tick per second; each expiry adds a life and chains
     * a new full period until the count reaches 4.
     */
    protected void crearCuenta(int tiempo) {

        count = new CountDownTimer(tiempo, 1000){

            public void onTick(long millisUntilFinished) {

                // Kept current so that any exit can compute how far into the period the player is.
                tiempoRestante = (int) millisUntilFinished;

                // Splits the remaining time into minutes and seconds; for example, 125,000 ms
                // shows "02m 05s" and 1,500,000 ms shows "25m 00s".
                contador.setText(String.format("%02d", millisUntilFinished / 60000) + "m " +
                        String.format("%02d", (millisUntilFinished % 60000) / 1000) + "s");

            }

            public void onFinish() {

                nVidas++;
                vidas.setText(String.valueOf(nVidas));

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();

                Animation pulse = AnimationUtils.loadAnimation(Temas.this, R.anim.pulso);
                pulse.setRepeatCount(0);
                pulse.reset();
                vidas.startAnimation(pulse);

                // The check reads back the count just displayed; under 4, another full 30-minute
                // period starts, otherwise the countdown text is cleared.
                if (Integer.parseInt(vidas.getText().toString()) < 4) {
                    crearCuenta(tiempoEspera);
                } else {
                    contador.setText("");
                }

            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music pauses only when the exit is not a move to another screen of the app, since
        // navigation clears paused first.
        if (paused) {
            if (mServ != null) {
                if (sp.getBoolean("musica", true)) {
                    mServ.pauseMusic();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on each resume so that the next onPause pauses the music.
        paused = true;

        // Returning from the rewarded video sets the lives to exactly 1, whatever count was held
        // before.
        if (trasAnuncio) {
            trasAnuncio = false;
            nVidas = 1;

            // The update waits one second before writing to the view and to storage; the callback
            // also clears paused, so a later onPause leaves the music playing until another resume
            // sets the flag again.
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    paused = false;

                    // Looked up again because the visible layout may be either the first screen or
                    // the topic list.
                    vidas = (TextView) findViewById(R.id.vidas);

                    if (isPremium) {
                        vidas.setText("");
                        vidas.setBackgroundResource(R.drawable.corazongold);
                    } else {
                        vidas.setText(String.valueOf(nVidas));
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("vidas", nVidas);
                        editor.apply();
                    }

                }
            }.start();
        }

        // paused was just set true, so the music service resumes here when music is enabled.
        if (paused) {
            if (mServ != null) {
                if (sp.getBoolean("musica", true)) {
                    mServ.resumeMusic();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the music service and releases the binding and the billing helper; errors from
        // dispose are swallowed.
        super.onDestroy();
        stopService(music);
        doUnBindService();

        try {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {
        }

        // Saves the lives and the period start one last time, so that contadorVidas can credit the
        // time spent away.
        if(!isPremium) {
            if (count != null) {
                count.cancel();
            }

            Calendar tiempoActual = Calendar.getInstance();
            long milis = tiempoActual.getTimeInMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("tiempoPasado", milis - (tiempoEspera - tiempoRestante));
            editor.putInt("vidas", nVidas);
            editor.apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back saves the timer state, then either reloads this screen to leave the topic list
            // or goes to MainActivity from the first layout.
            case KeyEvent.KEYCODE_BACK:

                if (!isPremium) {
                    if (count != null) {
                        count.cancel();
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis() -
                            (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                }

                if (temasShowing) {
                    paused = false;
                    Intent intent = new Intent(Temas.this, Temas.class);
                    finish();
                    startActivity(intent);
                } else {
                    paused = false;
                    Intent intent = new Intent(Temas.this, MainActivity.class);
                    finish();
                    startActivity(intent);
                }

                return true;

            // Volume keys are consumed here and adjust the music stream with the system volume UI
            // shown.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;

            // Other keys return false without calling super.
            default:
                return false;

        }
    }

    /**
     * Handles the inventory answer for a buy tap: a failure shows a toast, an owned premium
     * purchase is restored, and otherwise the purchase offer is shown.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()){
                Toast.makeText(Temas.this, R.string.error_compras,
                        Toast.LENGTH_SHORT).show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(Temas.this);
                builder.setTitle("AnimeTest PREMIUM");
                builder.setIcon(R.drawable.corazongold);

                // Restoring sets premium, refills to 4 lives and stores both, then shrinks the
                // heart and swaps in the gold heart after one second.
                if (inventory.hasPurchase(SKU_PREMIUM)) {
                    builder.setMessage(R.string.ya_comprado);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    isPremium = true;
                                    contador.setText("");

                                    if (count != null) {
                                        count.cancel();
                                    }

                                    nVidas = 4;
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("premium", true);
                                    editor.putInt("vidas", nVidas);
                                    editor.apply();

                                    final Animation aparece = AnimationUtils
                                            .loadAnimation(Temas.this, R.anim.crecer2);

                                    Animation disMin = AnimationUtils
                                            .loadAnimation(Temas.this, R.anim.decrecer);

                                    vidas.startAnimation(disMin);
                                    comprar.setVisibility(View.INVISIBLE);

                                    // The one-second wait lets the shrink animation play before
                                    // the gold heart grows in.
                                    new CountDownTimer(1000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            vidas.setText("");
                                            vidas.setBackgroundResource(R.drawable.corazongold);
                                            aparece.reset();
                                            vidas.startAnimation(aparece);
                                        }
                                    }.start();

                                }
                            });
                } else {
                    builder.setMessage(R.string.descripción_premium);
                    // Confirming starts the purchase flow, whose result comes back through
                    // onActivityResult to mPurchaseFinishedListener.
                    builder.setPositiveButton(R.string.obtener_premium,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mHelper.launchPurchaseFlow(Temas.this, SKU_PREMIUM, RC_REQUEST,
                                            mPurchaseFinishedListener, base64EncodedPublicKey);
                                }
                            });

                    builder.setNegativeButton(getString(R.string.boton_cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }

                AlertDialog alertDialog = builder.create();
                // The dialog can only be closed through its buttons.
                alertDialog.setCancelable(false);
                alertDialog.show();

            }
        }
    };

    /**
     * Applies a finished purchase: a failure toast includes the result text, while success on the
     * premium SKU sets premium, cancels the timer and swaps in the gold heart after one second.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                Toast.makeText(Temas.this, getString(R.string.error_comprando) + result,
                        Toast.LENGTH_LONG).show();
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                Toast.makeText(Temas.this, R.string.gracias_premium,
                        Toast.LENGTH_LONG).show();

                isPremium = true;
                contador.setText("");

                if (count != null){
                    count.cancel();
                }

                // Only the premium flag is stored here; the 4 lives are held in memory.
                nVidas = 4;
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("premium", true);
                editor.apply();

                final Animation aparece = AnimationUtils
                        .loadAnimation(Temas.this, R.anim.aparecer);

                Animation disMin = AnimationUtils
                        .loadAnimation(Temas.this, R.anim.decrecer);

                aparece.reset();
                vidas.startAnimation(disMin);
                comprar.setVisibility(View.INVISIBLE);

                new CountDownTimer(1000, 1000){
                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {
                        vidas.setText("");
                        vidas.setBackgroundResource(R.drawable.corazongold);
                        vidas.startAnimation(aparece);
                    }
                }.start();

            }
        }
    };

    /**
     * Only results with RC_REQUEST reach the helper; if the helper does not consume one, the
     * superclass gets it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_REQUEST) {
            if (mHelper == null) return;

            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The ad callbacks are left empty; the life reward is granted in onResume through trasAnuncio
     * instead.
     */
    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
