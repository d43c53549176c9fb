/*
 * Covers the phase grid in Fases and the phase quiz in Test: unlocking phases, stars per phase,
 * questions and answers, time-out, pause and the quiz music service. fases opens theme 'A' through
 * a Tema extra, fase finds a phase button by its resource name, jugar taps one and follows into
 * Test, and marcador reads a star image. Each phase asks ten questions and saves stars under
 * faseA<k>, the highest open phase under faseActualA, and running totals under totTemaA and
 * bienTemaA.
 */
package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Fases and the phase quiz (Test in phase mode). */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Sistema.preparar();
	}

	/**
	 * Resolves the id by name, so k = 3 finds R.id.fase3.
	 */
	static Button fase(Activity f, int k) {
		return f.findViewById(f.getResources().getIdentifier("fase" + k, "id", f.getPackageName()));
	}

	static Fases fases() {
		return Robolectric.buildActivity(Fases.class, new Intent().putExtra("Tema", 'A')).setup().get();
	}

	static ActivityController<Test> jugar(int k) {
		Fases f = fases();
		fase(f, k).performClick();
		return seguir(f, Test.class);
	}

	static int marcador(Test t, int id) {
		return res(((ImageView) t.findViewById(id)).getDrawable());
	}

	@org.junit.Test
	public void phasePassedFromTemasIsSavedAndShownInFases() {
		Temas temas = Robolectric.setupActivity(Temas.class);
		temas.findViewById(R.id.boton_animes).performClick();
		temas.findViewById(R.id.dragonBall).performClick();
		Fases f = seguir(temas, Fases.class).get();
		assertEquals(R.drawable.titulo_dbz, res(f.findViewById(R.id.titulo_fases).getBackground()));
		for (int k = 1; k <= 10; k++) {
			assertEquals("" + k, fase(f, k).getText().toString());
			// On a fresh profile only phase 1 is open.
			assertEquals(k == 1, fase(f, k).isEnabled());
		}
		// Phase 10 uses the 10x background, the same variant that phases 8 to 10 keep while phases
		// 1 to 7 lack three stars.
		assertEquals(R.drawable.boton_dbz_10x, res(fase(f, 10).getBackground()));

		fase(f, 1).performClick();
		Test t = seguir(f, Test.class).get();
		assertEquals(Color.parseColor("#0f64c9"),
				((ColorDrawable) t.findViewById(R.id.fondoColor).getBackground()).getColor());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.vidas).getVisibility());
		Set<String> vistas = new HashSet<>();
		for (int q = 1; q <= 10; q++) {
			// The header has two spaces before the count.
			assertEquals("Fase 1:  " + q + "/10", texto(t, R.id.pregunta));
			String p = texto(t, R.id.enunciado);
			// The number after "Pregunta A" must lie in 1 to 10 for phase 1 and never repeat.
			int n = Integer.parseInt(p.substring("Pregunta A".length()));
			assertTrue(p, n >= 1 && n <= 10 && vistas.add(p));
			Set<String> r = new HashSet<>();
			for (int id : B) r.add(texto(t, id));
			String a = "Respuesta A" + n;
			// The four buttons hold that question's answers a to d in any order.
			assertEquals(Set.of(a + "a", a + "b", a + "c", a + "d"), r);
			if (q == 4) {
				// The wrong answer turns red and the right one, ending in a, turns green; the
				// first star is lost and the second remains.
				Button mal = responder(t, false);
				assertEquals(Color.RED, mal.getCurrentTextColor());
				for (int id : B)
					if (texto(t, id).endsWith("a"))
						assertEquals(Color.parseColor("#3dae42"), ((Button) t.findViewById(id)).getCurrentTextColor());
				assertEquals(R.drawable.nostar, marcador(t, R.id.corazon1));
				assertEquals(R.drawable.star, marcador(t, R.id.corazon2));
				pulsar(R.id.incorrecto_boton);
			} else {
				responder(t, true);
				pulsar(R.id.correcto_boton);
			}
		}
		// Nine right out of ten gives muy_bien and two stars.
		resultado(t.getString(R.string.muy_bien), R.drawable.puntuacion2_dbz);
		pulsar(R.id.ok);
		// Two stars are saved, phase 2 opens, and all ten questions count in the totals with nine
		// right.
		assertEquals(2, sp.getInt("faseA1", 0));
		assertEquals(2, sp.getInt("faseActualA", 1));
		assertEquals(10, sp.getInt("totTemaA", 0));
		assertEquals(9, sp.getInt("bienTemaA", 0));

		f = seguir(t, Fases.class).get();
		// Index 2 of the compound drawables, the right side, shows phase 1's stars.
		assertEquals(R.drawable.puntuacion2_dbz, res(fase(f, 1).getCompoundDrawables()[2]));
		assertTrue(fase(f, 2).isEnabled());
		assertFalse(fase(f, 3).isEnabled());
	}

	@org.junit.Test
	public void failedPhaseWithTimeOutUnlocksNothingAndKeepsBestStars() {
		// Phase 3 is open with a best of one star; its questions are numbers 21 to 30.
		sp.edit().putInt("faseActualA", 3).putInt("faseA3", 1).commit();
		ActivityController<Test> c = jugar(3);
		Test t = c.get();
		for (int q = 1; q <= 3; q++) {
			int n = Integer.parseInt(texto(t, R.id.enunciado).substring("Pregunta A".length()));
			assertTrue(n >= 21 && n <= 30);
			if (q == 2) {
				// Waiting just over 15 s runs out the time for question 2 and costs a star.
				pasar(15100);
				assertEquals(R.drawable.nostar, marcador(t, R.id.corazon2));
				Dialog tiempo = ShadowDialog.getLatestDialog();
				// Leaving the app over the time-out dialog must not open the pause dialog.
				c.pause().resume();
				assertSame(tiempo, ShadowDialog.getLatestDialog());
				pulsar(R.id.tiempo_boton);
			} else {
				responder(t, false);
				pulsar(R.id.incorrecto_boton);
			}
		}
		resultado(t.getString(R.string.no_conseguido), R.drawable.puntuacion0_dbz);
		pulsar(R.id.ok);
		// No right answers scores no stars, but the best of 1 is kept and phase 4 stays locked;
		// three questions were asked and none was right.
		assertEquals(1, sp.getInt("faseA3", 0));
		assertEquals(3, sp.getInt("faseActualA", 1));
		assertEquals(3, sp.getInt("totTemaA", 0));
		assertEquals(0, sp.getInt("bienTemaA", 0));
	}

	@org.junit.Test
	public void pauseResumesTheBarAndLeavingCostsALife() {
		ActivityController<Test> c = jugar(1);
		Test t = c.get();
		ProgressBar bar = t.findViewById(R.id.progressBar);
		pasar(5000);
		int p = bar.getProgress();
		// After 5 s the bar has dropped below 150.
		assertTrue(p < 150);
		tecla(t, KeyEvent.KEYCODE_BACK);
		AlertDialog pausa = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pausa.isShowing());
		// While the pause dialog shows, 20 s pass with no time-out replacing it.
		pasar(20000);
		assertSame(pausa, ShadowDialog.getLatestDialog());
		pausa.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		pasar(1000);
		// Resuming plus one more second takes the bar down exactly 10, so it was frozen while
		// paused.
		assertEquals(p - 10, bar.getProgress());

		// Leaving the app also shows the pause dialog; quitting from it costs one life, 4 to 3,
		// and destroying the screen afterwards takes no second one.
		c.pause();
		pausa = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pausa.isShowing());
		pausa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pasar(0);
		assertEquals("3", texto(seguir(t, Temas.class).get(), R.id.vidas));
		c.stop().destroy();
		assertEquals(3, sp.getInt("vidas", 4));
	}

	@org.junit.Test
	public void phases8To10StayLockedUntil1To7HaveThreeStars() {
		SharedPreferences.Editor e = sp.edit().putInt("faseActualA", 10);
		// Phases 1 to 6 at three stars and 7 at two keep phase 8 locked: it shows the 8x
		// background and a titulo_bloqueo dialog, and nothing starts.
		for (int k = 1; k <= 7; k++) e.putInt("faseA" + k, k == 7 ? 2 : 3);
		e.commit();
		Fases f = fases();
		assertEquals(R.drawable.boton_dbz_8x, res(fase(f, 8).getBackground()));
		fase(f, 8).performClick();
		assertEquals(f.getString(R.string.titulo_bloqueo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(f).getNextStartedActivity());

		// With phase 7 at three stars, phase 8 opens as a normal quiz.
		sp.edit().putInt("faseA7", 3).commit();
		f = fases();
		assertEquals(R.drawable.boton_dbz_8, res(fase(f, 8).getBackground()));
		fase(f, 8).performClick();
		assertEquals("Fase 8:  1/10", texto(seguir(f, Test.class).get(), R.id.pregunta));

		f = fases();
		// Back from Fases goes to Temas.
		tecla(f, KeyEvent.KEYCODE_BACK);
		seguir(f, Temas.class);
	}

	@org.junit.Test
	public void quizMusicFollowsTheScreenAndTheSetting() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent i = new Intent().putExtra("fase", 1).putExtra("Tema", 'A');
		sp.edit().putBoolean("musica", false).commit();
		Robolectric.buildActivity(Test.class, i).setup();
		// With music off the quiz starts no service.
		assertNull(app.getNextStartedService());

		sp.edit().putBoolean("musica", true).commit();
		ActivityController<Test> c = Robolectric.buildActivity(Test.class, i).setup();
		Intent s = app.getNextStartedService();
		assertEquals(PlayMusicPreguntas.class.getName(), s.getComponent().getClassName());
		PlayMusicPreguntas m = Sistema.preguntas;
		// Under Robolectric, starting a service does not call onStartCommand, so it is called here
		// to begin playback.
		m.onStartCommand(s, 0, 1);
		assertTrue(m.player.isPlaying());
		// Pausing the quiz pauses the music and resuming continues it; destroying stops the
		// service and leaves no bound connection.
		c.pause();
		assertFalse(m.player.isPlaying());
		c.resume();
		assertTrue(m.player.isPlaying());
		c.pause().stop().destroy();
		assertEquals(PlayMusicPreguntas.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertTrue(app.getBoundServiceConnections().isEmpty());
	}
}
