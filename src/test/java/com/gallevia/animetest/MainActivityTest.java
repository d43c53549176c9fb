/*
 * Exercises the main menu: Jugar, the menu music service, the options dialog with its music and
 * sound switches, progress erasing and statistics, the credits link, and signing in to submit a
 * score and unlock achievements. State comes from the shared preferences returned by
 * Sistema.preparar, and the menu music service is reached through Sistema.inicio. pasar runs
 * posted work before the checks that depend on it.
 */
package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Sistema.preparar();
	}

	@Test
	public void jugarOpensTemasWithFourLives() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.botonJugar).performClick();

		Temas temas = seguir(main, Temas.class).get();
		// A new game starts with four lives.
		assertEquals("4", texto(temas, R.id.vidas));
	}

	@Test
	public void menuMusicFollowsScreenOptionsAndBack() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		pasar();
		// The first service the menu starts is PlayMusicInicio.
		assertEquals(PlayMusicInicio.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Music survives a pause and resume, and stops while the screen is paused.
		c.pause().resume();
		assertTrue(Sistema.inicio.player.isPlaying());
		c.pause();
		assertFalse(Sistema.inicio.player.isPlaying());
		c.resume();

		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Volume up on the menu raises the music stream by one step, from 5 to 6.
		tecla(main, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		main.findViewById(R.id.boton_opciones).performClick();
		Dialog ops = ShadowDialog.getLatestDialog();
		CheckBox musica = ops.findViewById(R.id.musica);
		CheckBox sonido = ops.findViewById(R.id.sonido);
		assertTrue(musica.isChecked() && sonido.isChecked());
		// Unticking both boxes stops the music at once and stores false for both keys; the true
		// defaults make the check fail if a key is not written.
		musica.performClick();
		sonido.performClick();
		assertFalse(Sistema.inicio.player.isPlaying());
		assertFalse(sp.getBoolean("musica", true) || sp.getBoolean("sonido", true));
		// Ticking music again stores true; closing with ops_volver dismisses the dialog and the
		// music plays.
		musica.performClick();
		assertTrue(sp.getBoolean("musica", false));
		ops.findViewById(R.id.ops_volver).performClick();
		assertFalse(ops.isShowing());
		assertTrue(Sistema.inicio.player.isPlaying());

		tecla(main, KeyEvent.KEYCODE_BACK);
		// The neutral button of the exit dialog keeps the menu open; the positive one finishes it
		// and the music player is released to null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		pasar();
		assertFalse(main.isFinishing());
		tecla(main, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar();
		assertTrue(main.isFinishing());
		assertNull(Sistema.inicio.player);
	}

	@Test
	public void musicTickedAndUntickedBeforeTheServiceConnects() {
		// Music starts off; ticking and unticking before pasar runs must still leave it stored as
		// off.
		sp.edit().putBoolean("musica", false).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.boton_opciones).performClick();
		CheckBox musica = ShadowDialog.getLatestDialog().findViewById(R.id.musica);
		musica.performClick();
		musica.performClick();
		pasar();
		assertFalse(sp.getBoolean("musica", true));
	}

	@Test
	public void borrarAsksThenResetsProgress() {
		sp.edit().putInt("faseActualB", 7).putInt("faseD20", 3).putInt("reto", 9).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.boton_opciones).performClick();
		pulsar(R.id.borrar);
		// Tapping borrar only asks; nothing changes until the positive button.
		assertEquals(7, sp.getInt("faseActualB", 0));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar();
		assertEquals(main.getString(R.string.progreso_borrado), ShadowToast.getTextOfLatestToast());
		// Current phases go back to 1 and other counters to 0; the -1 defaults show those keys are
		// written as 0, not removed.
		assertEquals(1, sp.getInt("faseActualB", 0));
		assertEquals(0, sp.getInt("faseD20", -1));
		assertEquals(0, sp.getInt("reto", -1));
	}

	@Test
	public void estadisticasShowsRightAnswersAndPercentage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.boton_opciones).performClick();
		pulsar(R.id.estad);
		Estadisticas vacia = seguir(main, Estadisticas.class).get();
		// With no answers recorded the percentage is 0 %.
		assertEquals("0 %", texto(vacia, R.id.porcentaje));
		vacia.findViewById(R.id.estad_volver).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(vacia).getNextStartedActivity().getComponent().getClassName());

		sp.edit().putInt("bienTemaA", 3).putInt("bienTemaB", 4).putInt("bienTemaD", 2)
				.putInt("totTemaA", 5).putInt("totTemaB", 4).putInt("totTemaC", 1)
				.putInt("totTemaD", 4).commit();
		Estadisticas e = Robolectric.setupActivity(Estadisticas.class);
		// Right answers 3, 4, 0 and 2 sum to 9 out of 5 + 4 + 1 + 4 = 14 asked, and 9 / 14 is
		// about 64.3, shown as 64 %.
		assertEquals("3 4 0 2 9 64 %", texto(e, R.id.estad_temaA) + " " + texto(e, R.id.estad_temaB)
				+ " " + texto(e, R.id.estad_temaC) + " " + texto(e, R.id.estad_temaD) + " "
				+ texto(e, R.id.estad_tot) + " " + texto(e, R.id.porcentaje));
		tecla(e, KeyEvent.KEYCODE_BACK);
		// Back finishes Estadisticas.
		assertTrue(e.isFinishing());
	}

	@Test
	public void creditosOpensChannelAndBackReturns() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.creditos).performClick();
		Creditos cr = seguir(main, Creditos.class).get();
		cr.findViewById(R.id.fondo_creditos).performClick();
		Intent web = shadowOf(cr).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));
		// Tapping the credits background opens a browsable https link; back returns to
		// MainActivity.
		assertEquals("https", web.getData().getScheme());
		tecla(cr, KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.class.getName(),
				shadowOf(cr).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInSubmitsScoreAndUnlocksEarnedAchievements() {
		sp.edit().putInt("bienTemaA", 3).putInt("totTemaA", 5).putInt("bienTemaB", 2)
				.putInt("totTemaB", 2).putInt("retoPuntuacion", 100).putInt("faseActualA", 11)
				.putInt("faseActualB", 10).putInt("faseActualC", 11).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.sign_in_button).performClick();
		pasar();
		// The client is read from the private field mGoogleApiClient to see what was sent.
		GoogleApiClient g = ReflectionHelpers.getField(main, "mGoogleApiClient");
		// The leaderboard_points score must equal the sum written out, built from the seeded
		// answers, challenge score and phases.
		assertEquals(Long.valueOf(15 - 4 + 10 + 2500),
				g.getSubmittedScores().get(main.getString(R.string.leaderboard_points)));
		// Only the themes seeded at phase 11, A and C, earn a phase achievement; B at 10 does not,
		// and a challenge score of 100 earns achievement_reto.
		assertEquals(new HashSet<>(Arrays.asList("achievement_fases_dbz",
				"achievement_fases_bleach", "achievement_reto")), g.getUnlockedAchievements());
		// Signing in once clears primeraCon.
		assertFalse(sp.getBoolean("primeraCon", true));

		// After 2 s the ranking and logros buttons open the Games leaderboard and achievements
		// screens.
		pasar(2000);
		main.findViewById(R.id.ranking).performClick();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD",
				shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.logros).performClick();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
				shadowOf(main).getNextStartedActivity().getAction());

		Estadisticas e = Robolectric.setupActivity(Estadisticas.class);
		pasar();
		// While signed in, Estadisticas shows its marcadores and logros buttons.
		assertEquals(View.VISIBLE, e.findViewById(R.id.marcadores).getVisibility());
		assertEquals(View.VISIBLE, e.findViewById(R.id.logros).getVisibility());
		e.findViewById(R.id.logros).performClick();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
				shadowOf(e).getNextStartedActivity().getAction());
		MainActivity luego = Robolectric.setupActivity(MainActivity.class);
		// A later menu finds the client already connected without tapping sign in.
		assertTrue(((GoogleApiClient) ReflectionHelpers.getField(luego, "mGoogleApiClient"))
				.isConnected());
	}
}
