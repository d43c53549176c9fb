/*
 * Main menu screen of the quiz game. On creation it reads the private "Settings" preferences, may
 * connect to Google Play Games, refills daily lives for non-premium players, starts the menu music
 * service and wires the play, options, credits and Play Games buttons. Music plays in
 * PlayMusicInicio, which is started with startService and bound through Scon so that mServ can
 * pause, resume or stop it; mServ stays null until the bind completes. The paused flag decides
 * whether leaving the screen pauses the music. After a Play Games connection, onConnected submits
 * a score computed from saved answers and unlocks achievements.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Copy of the "premium" preference read in onCreate; when true the animated background is
	 * shown and the daily lives refill is skipped.
	 */
	private boolean isPremium = false;
	private GoogleApiClient mGoogleApiClient;
	private RelativeLayout fondo;
	private ImageView premium;

	private ImageButton sign;
	private ImageButton ranking;
	private ImageButton logros;

	/**
	 * Private "Settings" preferences used by every method here; they hold the music and sound
	 * switches, lives, progress counters and the Play Games first-connection flag.
	 */
	SharedPreferences sp;


	/**
	 * Request code handed to the sign-in resolution in onConnectionFailed and matched again in
	 * onActivityResult.
	 */
	private static int RC_SIGN_IN = 9002;

	/**
	 * True while a sign-in resolution is in progress, so further connection failures are ignored
	 * until onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure = false;

	private boolean mAutoStartSignInFlow = true;

	private boolean mSignInClicked = false;

	private Intent music;
	/**
	 * True on ordinary exits, so onPause pauses the menu music; the play button clears it so that
	 * exit does not pause the music.
	 */
	private boolean paused = true;
	/**
	 * Bound music service, set in onServiceConnected and cleared on disconnect; it is null until
	 * binding completes, which is why every use checks it.
	 */
	private PlayMusicInicio mServ;
	private boolean mIsBound = false;

	private AudioManager audio;

	/**
	 * Binding callback that reaches the PlayMusicInicio instance through its ServiceBinder.
	 */
	private ServiceConnection Scon = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {
			mServ = ((PlayMusicInicio.ServiceBinder) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			mServ = null;
		}
	};

	void doBindService() {
		bindService(new Intent(this, PlayMusicInicio.class), Scon,
				Context.BIND_AUTO_CREATE);
		// The flag only records that binding was requested; doUnBindService reads it so
		// unbindService runs once per bind.
		mIsBound = true;
	}

	void doUnBindService() {
		if (mIsBound) {
			unbindService(Scon);
			mIsBound = false;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		//CAMBIAR EL FONDO SI TIENE EL PREMIUM

		premium = (ImageView) findViewById(R.id.es_premium);

		// Client for the Play Games API and games scope; this activity receives both its success
		// and failure callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		//Se ve si es la primera vez en iniciar sesión con Google Play Games
		if (!sp.getBoolean("primeraCon", true)) {
			// Auto-connect only after an earlier successful connection. primeraCon defaults to
			// true and onConnected stores false, so on a first launch the user must press the
			// sign-in button.
			mGoogleApiClient.connect();
		}

		isPremium = sp.getBoolean("premium", false);
		fondo = (RelativeLayout) findViewById(R.id.fondo);
		
		// Premium players get the frame-animation background, started at once, and the premium
		// badge fades in 700 ms later.
		if (isPremium) {
			fondo.setBackgroundResource(R.drawable.animacion_fondo);
			AnimationDrawable animation = (AnimationDrawable) fondo
					.getBackground();
			animation.start();
			Animation aparecer = AnimationUtils
					.loadAnimation(this, R.anim.aparecer);
			aparecer.reset();
			aparecer.setStartOffset(700);
			premium.setVisibility(View.VISIBLE);
			premium.startAnimation(aparecer);
		}

		//BOTONES GOOGLE PLAY GAMES
		sign = (ImageButton) findViewById(R.id.sign_in_button);
		ranking = (ImageButton) findViewById(R.id.ranking);
		logros = (ImageButton) findViewById(R.id.logros);

		//Timer para hacer visible los botones o no según lo cargando que esté google play services
		new CountDownTimer(3000, 3000) {

			// Because the tick interval equals the total duration, onFinish does all the work.
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// After 3 s, the buttons follow the connection state.
				if (mGoogleApiClient.isConnected()) {
					MainActivity.this.sign.setVisibility(View.INVISIBLE);
					MainActivity.this.ranking.setVisibility(View.VISIBLE);
					MainActivity.this.logros.setVisibility(View.VISIBLE);
				} else {
					MainActivity.this.ranking.setVisibility(View.INVISIBLE);
					MainActivity.this.logros.setVisibility(View.INVISIBLE);

					MainActivity.this.sign.setVisibility(View.VISIBLE);
				}

			}
		}.start();

		// Pressing sign-in starts a connection; success goes to onConnected and failure to
		// onConnectionFailed.
		this.sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGoogleApiClient.connect();
			}
		});

		this.ranking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mGoogleApiClient.isConnected()) {
					// Opens the leaderboard named by leaderboard_points with request code 1 and
					// does nothing while disconnected; its result also passes through the
					// responseCode check in onActivityResult.
					startActivityForResult(Games.Leaderboards
							.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_points)), 1);
				}
			}
		});

		this.logros.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGoogleApiClient.isConnected()) {
					startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(mGoogleApiClient), 1);
				}
			}
		});

		// From Lollipop on, the window draws the status bar background itself and paints it black
		// instead of translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#000000"));
		}
		
		if (!isPremium) {
			//Se comprueba la fecha, para devolver las vidas cargadas
			GregorianCalendar calendario = new GregorianCalendar();
	
			int dia = calendario.get(Calendar.DAY_OF_MONTH);
			int fecha = sp.getInt("fechaGuardada", 1);
	
			// Only the day of the month is stored and compared. With 14 saved, opening on the 15th
			// sets vidas to 4 and CargaVida to 8 and stores 15; a 14th in a later month with no
			// launch in between counts as the same day. With the default of 1, a first launch on
			// the 1st does no refill.
			if (dia != fecha) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("fechaGuardada", dia);
				editor.putInt("vidas", 4);
				editor.putInt("CargaVida", 8);
				editor.apply();
			}
		}

		// Kept in a field so onDestroy and the exit dialog stop the same service that was started
		// here.
		music = new Intent(this, PlayMusicInicio.class);

		//Comprobando que está en marcha la música o no
		if (sp.getBoolean("musica", true)) {
			// Binding provides mServ for pause and resume, and startService triggers
			// onStartCommand, which starts playback; both happen only when the musica switch is
			// on, which is the default.
			doBindService();
			startService(music);
		}

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		final ImageButton botonJugar = (ImageButton) findViewById(R.id.botonJugar);
		final ImageButton boton_opciones = (ImageButton) findViewById(R.id.boton_opciones);
		ImageButton creditos = (ImageButton) findViewById(R.id.creditos);

		Animation crecer = AnimationUtils.loadAnimation(this, R.anim.crecer);
		crecer.reset();

		final Animation decrece = AnimationUtils
				.loadAnimation(this, R.anim.decrece);
		// decrece repeats forever; the 1 s timer below starts it after crecer.
		decrece.setRepeatCount(Animation.INFINITE);
		decrece.reset();

		//Animación botón Jugar
		botonJugar.startAnimation(crecer);

		new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				botonJugar.startAnimation(decrece);
			}
		}.start();

		//Al pulsar iniciar
		botonJugar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing paused stops onPause from pausing the music while this screen gives way
				// to the topic selection.
				paused = false;

				Intent botonJugar = new Intent(MainActivity.this, Temas.class);
				// finish runs before startActivity so the menu leaves the back stack; onDestroy
				// then stops and unbinds the music service.
				finish();
				startActivity(botonJugar);
			}
		});

		//Mostrar opciones
		boton_opciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Options dialog with a transparent window; back cannot cancel it, so it closes
				// only through ops_volver or by leaving for statistics.
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.setContentView(R.layout.opciones);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));

				final CheckBox musica = (CheckBox) dialog.getWindow()
						.findViewById(R.id.musica);

				final CheckBox sonido = (CheckBox) dialog.getWindow()
						.findViewById(R.id.sonido);

				Button ops_volver = (Button) dialog.getWindow().findViewById(
						R.id.ops_volver);

				final TextView borrar = (TextView) dialog.getWindow()
						.findViewById(R.id.borrar);
				
				final TextView estad = (TextView) dialog.getWindow()
						.findViewById(R.id.estad);

				//Se coge los checkbox si están marcados o no
				musica.setChecked(sp.getBoolean("musica", true));
				// The checkboxes are set from preferences before their listeners are attached, so
				// this initial state writes nothing.
				sonido.setChecked(sp.getBoolean("sonido", true));

				//Opción de activar música o no
				musica.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();

						editor.putBoolean("musica", isChecked);

						// Turning music off only pauses the bound player. Turning it on binds
						// again and calls startService, whose onStartCommand calls start on the
						// player and resumes a paused track.
						if (!isChecked) {
							if (mServ != null)
								mServ.pauseMusic();
						} else {
							doBindService();
							startService(music);
						}

						editor.apply();
					}
				});

				//Opción de activar efectos de sonido o no
				sonido.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();

						editor.putBoolean("sonido", isChecked);

						editor.apply();
					}

				});

				// The original background is kept so that the press highlight can be undone on
				// release.
				final Drawable fondoBorrar = borrar.getBackground();

				//TextView interactivo y animación
				borrar.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = MotionEventCompat.getActionMasked(event);

						if (action == MotionEvent.ACTION_DOWN) {
							borrar.setBackgroundColor(Color.parseColor("#03a9f4"));
						}

						if (action == MotionEvent.ACTION_UP) {
							borrar.setBackgroundDrawable(fondoBorrar);
						}

						// Returning false leaves the event unconsumed, so the click listener below
						// still receives the tap.
						return false;
					}
				});

				//Al pulsa borrar progreso, pregunta si se está seguro
				borrar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder d = new AlertDialog.Builder(
								MainActivity.this);
						d.setTitle(R.string.borrar_progreso);
						d.setMessage(R.string.se_borrara);
						d.setPositiveButton(R.string.boton_borrar,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										SharedPreferences.Editor editor = sp
												.edit();

										// Reset sets faseActualA to D back to 1, zeroes faseA1 to
										// faseD20 (20 stages per topic) and the reto value; the
										// bienTema, totTema and retoPuntuacion counters behind the
										// score are left as they are.
										editor.putInt("faseActualA", 1);
										editor.putInt("faseActualB", 1);
										editor.putInt("faseActualC", 1);
										editor.putInt("faseActualD", 1);

										for (int i = 1; i <= 20; i++) {
											editor.putInt("faseA" + i, 0);
											editor.putInt("faseB" + i, 0);
											editor.putInt("faseC" + i, 0);
											editor.putInt("faseD" + i, 0);
										}

										editor.putInt("reto", 0);
										editor.apply();

										Toast.makeText(MainActivity.this,
												R.string.progreso_borrado,
												Toast.LENGTH_SHORT).show();
									}
								});

						d.setNeutralButton(R.string.boton_cancelar,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = d.create();
						// Not cancellable, so only one of the two buttons closes it.
						alertDialog.setCancelable(false);
						alertDialog.show();

					}
				});

				final Drawable fondoEstad = estad.getBackground();

				estad.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = MotionEventCompat
								.getActionMasked(event);

						if (action == MotionEvent.ACTION_DOWN) {
							estad.setBackgroundColor(Color
									.parseColor("#03a9f4"));
						}

						if (action == MotionEvent.ACTION_UP) {
							estad.setBackgroundDrawable(fondoEstad);
						}

						return false;
					}
				});

				//Botón de estadísticas y el cambio de pantalla
				estad.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent stats = new Intent(MainActivity.this,
								Estadisticas.class);
						// Same pattern as the play button, but paused stays true, so onPause
						// pauses the music before onDestroy stops it.
						finish();
						startActivity(stats);
					}
				});

				//Botón de salir de la opción, que vuelve a la misma opción
				ops_volver.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// onResume is called directly so the music resumes, if enabled, once the
						// dialog closes; it also sets paused back to true.
						onResume();
					}
				});

				dialog.setCancelable(false);

				dialog.show();
			}
		});

		//Pantalla créditos
		creditos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent creditos = new Intent(MainActivity.this, Creditos.class);
				finish();
				startActivity(creditos);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only on ordinary exits (see paused), and only if music is enabled and the service
		// is bound.
		if (paused) {
			if (mServ != null) {
				if (sp.getBoolean("musica", true))
					mServ.pauseMusic();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// paused is set on every return to the screen, so the check below always passes and the
		// music resumes when enabled and bound.
		paused = true;

		if (paused) {
			if (mServ != null) {
				if (sp.getBoolean("musica", true))
					mServ.resumeMusic();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and unbinds the menu music whenever this activity is destroyed, including after
		// the navigation buttons call finish.
		stopService(music);
		doUnBindService();

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Sign-in is hidden at once; ranking and achievements appear 2 s later through the timer
		// below.
		sign.setVisibility(View.INVISIBLE);

		SharedPreferences.Editor editor = sp.edit();
		// Records the successful connection so later launches connect automatically in onCreate.
		editor.putBoolean("primeraCon", false);
		editor.apply();

		// Each topic A to D adds 5 per correct answer and subtracts 2 per wrong one (total minus
		// correct), and each retoPuntuacion point adds 25. Example: bienTemaA 10 of totTemaA 12
		// gives 50 - 4 = 46, and retoPuntuacion 3 adds 75, for 121. The total goes negative when
		// wrong answers outweigh correct ones.
		int puntos = (sp.getInt("bienTemaA", 0) * 5)
				- ((sp.getInt("totTemaA", 0) - sp.getInt("bienTemaA", 0)) * 2)
				+ (sp.getInt("bienTemaB", 0) * 5)
				- ((sp.getInt("totTemaB", 0) - sp.getInt("bienTemaB", 0)) * 2)
				+ (sp.getInt("bienTemaC", 0) * 5)
				- ((sp.getInt("totTemaC", 0) - sp.getInt("bienTemaC", 0)) * 2)
				+ (sp.getInt("bienTemaD", 0) * 5)
				- ((sp.getInt("totTemaD", 0) - sp.getInt("bienTemaD", 0)) * 2)
				+ (sp.getInt("retoPuntuacion", 0) * 25);

		// The score is recomputed and submitted on every connection.
		Games.Leaderboards.submitScore(mGoogleApiClient,
				getString(R.string.leaderboard_points), puntos);

		CountDownTimer sing = new CountDownTimer(2000, 2000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				MainActivity.this.sign.setVisibility(View.INVISIBLE);
				MainActivity.this.ranking.setVisibility(View.VISIBLE);
				MainActivity.this.logros.setVisibility(View.VISIBLE);
			}

		};
		sing.start();

		// A topic's stage achievement unlocks when its faseActual value equals 11.
		if (sp.getInt("faseActualA", 1) == 11) {
			Games.Achievements.unlock(mGoogleApiClient,
					getString(R.string.achievement_fases_dbz));
		}

		if (sp.getInt("faseActualB", 1) == 11) {
			Games.Achievements.unlock(mGoogleApiClient,
					getString(R.string.achievement_fases_naruto));
		}

		if (sp.getInt("faseActualC", 1) == 11) {
			Games.Achievements.unlock(mGoogleApiClient,
					getString(R.string.achievement_fases_bleach));
		}

		if (sp.getInt("faseActualD", 1) == 11) {
			Games.Achievements.unlock(mGoogleApiClient,
					getString(R.string.achievement_fases_one_piece));
		}

		// The reto achievement needs retoPuntuacion to be exactly 100.
		if (sp.getInt("retoPuntuacion", 0) == 100) {
			Games.Achievements.unlock(mGoogleApiClient,
					getString(R.string.achievement_reto));
		}
	}

	public void onConnectionSuspended(int cause) {
		// On suspension the client simply connects again.
		mGoogleApiClient.connect();
	}

	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Failures are ignored while a resolution started earlier is still pending.
		if (mResolvingConnectionFailure) {
			return;
		}

		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = true;

			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// If the helper returns false, the flag is cleared so a later failure can try to
			// resolve again.
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
					connectionResult, RC_SIGN_IN, "error")) {
				mResolvingConnectionFailure = false;
			}
		}
	}

	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// A sign-in result clears both flags; on RESULT_OK the client connects again, otherwise
		// the helper shows the signin_failure message.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode,
						responseCode, R.string.signin_failure);
			}
		}

		// This check runs for every request code, including the leaderboard and achievement
		// screens started with code 1; this response disconnects and switches back to the sign-in
		// button.
		if (responseCode == 10001) {
			mGoogleApiClient.disconnect();
			ranking.setVisibility(View.INVISIBLE);
			logros.setVisibility(View.INVISIBLE);
			sign.setVisibility(View.VISIBLE);
		}
	}

	private String getAppVersion(String pattern, String string) {
		try {
			Pattern patron = Pattern.compile(pattern);
			if (patron == null) {
				return null;
			}

			Matcher coincidencia = patron.matcher(string);
			if (coincidencia != null && coincidencia.find()) {
				return coincidencia.group(1);
			}
		} catch (PatternSyntaxException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys change the music stream with the system volume UI and are consumed; back
		// asks for confirmation; any other key returns false and passes on.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			getLayoutInflater();

			d.setTitle(R.string.cerrar_app);
			d.setIcon(R.mipmap.icon);

			d.setMessage(R.string.cerrar_aplicacion);

			d.setPositiveButton(R.string.salir,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exit stops playback and releases the player, stops and unbinds the
							// service, then closes the menu.
							if (mServ != null)
								mServ.stopMusic();
							stopService(music);
							doUnBindService();
							finish();
						}
					});

			d.setNeutralButton(R.string.volver,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = d.create();
			alertDialog.show();
			return true;
		default:
			return false;
		}
	}
}
