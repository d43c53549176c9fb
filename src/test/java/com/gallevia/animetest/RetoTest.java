/*
 * Plays the challenge started from the reto button in Temas: one question after another from four
 * themes, until a miss, a time-out or 100 right answers. reto checks the record shown on the
 * button before opening Test, and acertar answers one question right while checking its header and
 * theme image. The record is saved under retoPuntuacion, and each question also counts toward the
 * per-theme totals.
 */
package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The challenge (Test with reto true) from the reto button in Temas. */
@RunWith(RobolectricTestRunner.class)
public class RetoTest {
	SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Sistema.preparar();
	}

	/**
	 * The button shows the record with two leading spaces, such as "  3%".
	 */
	static Test reto(String boton) {
		Temas temas = Robolectric.setupActivity(Temas.class);
		assertEquals(boton, texto(temas, R.id.boton_reto));
		temas.findViewById(R.id.boton_reto).performClick();
		return seguir(temas, Test.class).get();
	}

	/** Answers right, checking the title image against the question's theme; returns the theme. */
	static int acertar(Test t, int hechas) {
		// The header shows the number answered so far as a percent, since 100 right answers finish
		// the challenge.
		assertEquals("RETO: " + hechas + "%", texto(t, R.id.pregunta));
		int tema = texto(t, R.id.enunciado).charAt("Pregunta ".length()) - 'A';
		assertEquals(TITULOS[tema], res(((ImageView) t.findViewById(R.id.tema_pregunta)).getDrawable()));
		responder(t, true);
		pulsar(R.id.correcto_boton);
		return tema;
	}

	@org.junit.Test
	public void missAfterRightAnswersSavesRecordShownOnRetoButton() {
		// The challenge has a black background and status bar, and shows four lives and no misses.
		Test t = reto("  0%");
		assertEquals(Color.BLACK, ((ColorDrawable) t.findViewById(R.id.fondoColor).getBackground()).getColor());
		assertEquals(Color.BLACK, t.getWindow().getStatusBarColor());
		assertEquals(View.VISIBLE, t.findViewById(R.id.vidas).getVisibility());
		assertEquals("4", texto(t, R.id.vidas));
		assertEquals(0, ((ViewGroup) t.findViewById(R.id.contenedor_fallos)).getChildCount());
		int[] tot = new int[4], bien = new int[4];
		for (int q = 0; q < 3; q++) {
			int tema = acertar(t, q);
			tot[tema]++;
			bien[tema]++;
		}
		// The missed question counts as asked for its theme but not as right.
		tot[texto(t, R.id.enunciado).charAt("Pregunta ".length()) - 'A']++;
		responder(t, false);
		pulsar(R.id.incorrecto_boton);
		// Three right answers and then a miss give 3%, save it as the record, cost a life and
		// offer a no button.
		Dialog d = resultado("Has completado el 3% del reto", R.drawable.challenge);
		assertNotNull(d.findViewById(R.id.no));
		pulsar(R.id.ok);
		assertEquals(3, sp.getInt("retoPuntuacion", 0));
		assertEquals(3, sp.getInt("vidas", 4));
		for (int k = 0; k < 4; k++) {
			assertEquals(tot[k], sp.getInt("totTema" + (char) ('A' + k), 0));
			assertEquals(bien[k], sp.getInt("bienTema" + (char) ('A' + k), 0));
		}
		assertEquals("  3%", texto(seguir(t, Temas.class).get(), R.id.boton_reto));
	}

	@org.junit.Test
	public void timeOutEndsAWorseRunAndTheRecordStays() {
		// A run of 1% that ends in a time-out leaves the record of 5 in place.
		sp.edit().putInt("retoPuntuacion", 5).commit();
		Test t = reto("  5%");
		acertar(t, 0);
		pasar(15100);
		pulsar(R.id.tiempo_boton);
		resultado("Has completado el 1% del reto", R.drawable.challenge);
		pulsar(R.id.ok);
		assertEquals(5, sp.getInt("retoPuntuacion", 0));
	}

	@org.junit.Test
	public void hundredRightAnswersCompleteTheChallenge() {
		Test t = reto("  0%");
		Set<String> vistas = new HashSet<>();
		for (int q = 0; q < 100; q++) {
			assertTrue(vistas.add(texto(t, R.id.enunciado)));
			acertar(t, q);
		}
		// After 100 distinct questions the full-challenge result shows without a no button and
		// saves 100.
		Dialog d = resultado(t.getString(R.string.reto_completado), R.drawable.challenge_full);
		assertNull(d.findViewById(R.id.no));
		pulsar(R.id.ok);
		assertEquals(100, sp.getInt("retoPuntuacion", 0));
	}
}
