/*
 * Drives the pass-the-bomb party game end to end: Temas opens Jugadores, where players and themes
 * are set, and comenzar turns its start intent into a running Bomba. Each test reads the shared
 * preferences from Sistema.preparar, steps the clock with pasar, and checks dialogs through
 * ShadowDialog and sounds through the players collected in sonidos. The long test follows one
 * whole match of three players: a start dialog, right and wrong answers passing or keeping the
 * bomb, an explosion that knocks out the holder, and a winner dialog that returns to MainActivity.
 */
package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BombaTest {
	private SharedPreferences sp;
	/**
	 * Filled by the create listener in setUp with every MediaPlayer made during a test, so sound
	 * checks can ask whether any of them is playing.
	 */
	private final List<MediaPlayer> sonidos = new ArrayList<>();

	@Before
	public void setUp() {
		sp = Sistema.preparar();
		ShadowMediaPlayer.setCreateListener((m, s) -> sonidos.add(m));
		// The questions load in the task's background step; run it in place, then idle for the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@org.junit.Test
	public void tresJugadoresSePasanLaBombaHastaQueQuedaUnGanador() {
		Temas temas = Robolectric.setupActivity(Temas.class);
		temas.findViewById(R.id.boton_bomba).performClick();
		Jugadores j = Robolectric.buildActivity(Jugadores.class,
				shadowOf(temas).getNextStartedActivity()).setup().get();
		LinearLayout columna = j.findViewById(R.id.contenedor_jugadores1);
		// Two players exist from the start; the add button makes a third named Jugador 3, which is
		// then renamed so the saved names can be checked.
		assertEquals("Jugador 2", texto(columna.getChildAt(1)));
		j.findViewById(R.id.anadir_jugador).performClick();
		assertEquals("Jugador 3", texto(columna.getChildAt(2)));
		((EditText) columna.getChildAt(2)).setText("Ana");
		Bomba b = comenzar(j);
		// Starting the game stores each name under jugadorN and the player count under Njugadores.
		assertEquals("Ana", sp.getString("jugador3", null));
		assertEquals(3, sp.getInt("Njugadores", 0));

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Empieza: Jugador 1", textos(d, R.id.resultado_texto, R.id.resultado_cambio));
		d.findViewById(R.id.ok).performClick();
		// Fuse time is measured from the moment the start dialog is dismissed.
		long encendida = SystemClock.uptimeMillis();
		pasar(1000);
		String pregunta = texto(b.findViewById(R.id.enunciado));
		// charAt(9) is the letter right after "Pregunta ", so "Pregunta B12" gives 'B' and index
		// 1; the title image must belong to that question's theme.
		assertEquals(TITULOS[pregunta.charAt(9) - 'A'], res(((ImageView) b.findViewById(R.id.titulo)).getDrawable()));
		assertTrue(sonidos.stream().anyMatch(MediaPlayer::isPlaying));

		responder(b, "a");
		d = ShadowDialog.getLatestDialog();
		// A right answer passes the bomb on, here from Jugador 1 to Jugador 2.
		assertEquals("¡Correcto! Pasa la bomba a: Jugador 2", textos(d, R.id.resultado_texto, R.id.resultado_cambio));
		d.findViewById(R.id.ok).performClick();
		pregunta = texto(b.findViewById(R.id.enunciado));
		responder(b, "b");
		d = ShadowDialog.getLatestDialog();
		assertEquals("¡Incorrecto!", texto(d.findViewById(R.id.resultado_texto)));
		// A wrong answer keeps the bomb; within 3 s its dialog closes by itself and a different
		// question is shown.
		pasar(3000);
		assertFalse(d.isShowing());
		assertNotEquals(pregunta, texto(b.findViewById(R.id.enunciado)));

		// The fuse burns on through both answers, 60 to 90 s in all, flashing red in its last
		// quarter.
		int rojo = 0;
		// Stops once a new dialog replaces the wrong-answer one, which happens when the bomb goes
		// off, or after 120 s so a fuse that never ends fails the test instead of looping.
		while (ShadowDialog.getLatestDialog() == d && SystemClock.uptimeMillis() - encendida < 120000) {
			pasar(1000);
			if (b.findViewById(R.id.fondo_rojo).getBackground() != null) rojo++;
		}
		// A delta of 16 accepts 59 to 91 s of fuse; the red check accepts 14 to 16 one-second
		// samples with a red background.
		assertEquals(75, (SystemClock.uptimeMillis() - encendida) / 1000.0, 16);
		assertEquals(15, rojo, 1);
		assertEquals(R.drawable.brillo3, res(b.findViewById(R.id.imagen_bomba).getBackground()));
		pasar(2000);
		d = ShadowDialog.getLatestDialog();
		// Jugador 2 still held the bomb after the wrong answer, so that player is out and the turn
		// moves to Ana.
		assertEquals("Jugador 2 ¡Eliminado!", textos(d, R.id.imagen_fin_bomba, R.id.texto_fin_bomba));
		d.findViewById(R.id.boton_fin_bomba).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Siguiente jugador: Ana", textos(d, R.id.resultado_texto, R.id.resultado_cambio));
		d.findViewById(R.id.ok).performClick();

		// Ana holds the bomb and never answers; within 73 s it goes off on her, leaving Jugador 1
		// as the only player and the winner.
		pasar((40 + 30 + 3) * 1000);
		d = ShadowDialog.getLatestDialog();
		assertEquals("Jugador 1 ¡Ganador!", textos(d, R.id.texto_ganador, R.id.texto_fin_bomba));
		d.findViewById(R.id.boton_fin_bomba).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@org.junit.Test
	public void sinTemaNoEmpiezaYCadaTemaSeEnciendeYSeApaga() {
		// Each tap switches one theme off and shows its _dis title image.
		Jugadores j = Robolectric.setupActivity(Jugadores.class);
		int[] temas = {R.id.tema_bomba1, R.id.tema_bomba2, R.id.tema_bomba3, R.id.tema_bomba4};
		int[] apagados = {R.drawable.titulo_dbz_dis, R.drawable.titulo_naruto_dis,
				R.drawable.titulo_bleach_dis, R.drawable.titulo_onepiece_dis};
		for (int t = 0; t < 4; t++) {
			j.findViewById(temas[t]).performClick();
			assertEquals(apagados[t], res(((ImageView) j.findViewById(temas[t])).getDrawable()));
		}
		// With all four themes off, start shows the debes_seleccionar toast and launches nothing.
		j.findViewById(R.id.comenzar_bomba).performClick();
		assertEquals(j.getString(R.string.debes_seleccionar), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(j).getNextStartedActivity());

		j.findViewById(R.id.tema_bomba2).performClick();
		assertEquals(R.drawable.titulo_naruto, res(((ImageView) j.findViewById(R.id.tema_bomba2)).getDrawable()));
		j.findViewById(R.id.comenzar_bomba).performClick();
		Intent bomba = shadowOf(j).getNextStartedActivity();
		assertTrue(bomba.getBooleanExtra("tema2", false));
		// With a default of true this passes only if tema4 is sent and is false, so a switched-off
		// theme still travels in the intent.
		assertFalse(bomba.getBooleanExtra("tema4", true));
	}

	@org.junit.Test
	public void conLosTemasByDLasPreguntas101a200SonDeD() {
		Jugadores j = Robolectric.setupActivity(Jugadores.class);
		j.findViewById(R.id.tema_bomba1).performClick();
		j.findViewById(R.id.tema_bomba3).performClick();
		Bomba b = comenzar(j);
		// The true defaults make this pass only when both switched-off themes are written as
		// false.
		assertFalse(sp.getBoolean("temaBomba1", true) || sp.getBoolean("temaBomba3", true));
		pulsar(R.id.ok);
		// Answering right without letting time pass asks all 200 questions once each, then starts
		// over.
		Set<String> vistas = new HashSet<>();
		for (int n = 1; n <= 200; n++) {
			String pregunta = texto(b.findViewById(R.id.enunciado));
			assertEquals(TITULOS[pregunta.charAt(9) - 'A'], res(((ImageView) b.findViewById(R.id.titulo)).getDrawable()));
			// add returns false on a repeat, so any question asked twice before all 200 fails
			// here.
			assertTrue(vistas.add(pregunta));
			responder(b, "a");
			pulsar(R.id.ok);
			pasar();
		}
		assertTrue(vistas.contains(texto(b.findViewById(R.id.enunciado))));
		for (int n = 1; n <= 100; n++) {
			// Every number 1 to 100 must have come up for both B and D, so the 200 questions are
			// exactly those two themes' sets.
			assertTrue(vistas.contains("Pregunta B" + n) && vistas.contains("Pregunta D" + n));
		}
	}

	@org.junit.Test
	public void hastaDiezJugadoresEnDosColumnasYNoMenosDeDos() {
		// Nine players are seeded with the ninth named Zoe; fields fill the first column five at a
		// time, so player 9 (index 8) sits at index 3 of the second column.
		sp.edit().putInt("Njugadores", 9).putString("jugador9", "Zoe").commit();
		Jugadores j = Robolectric.setupActivity(Jugadores.class);
		LinearLayout c1 = j.findViewById(R.id.contenedor_jugadores1);
		LinearLayout c2 = j.findViewById(R.id.contenedor_jugadores2);
		View anadir = j.findViewById(R.id.contenedor_anadir_jugador);
		View quitar = j.findViewById(R.id.contenedor_borrar_jugador);
		assertEquals("Zoe", texto(c2.getChildAt(3)));
		j.findViewById(R.id.anadir_jugador).performClick();
		assertEquals("Jugador 10", texto(c2.getChildAt(4)));
		assertEquals(5, c1.getChildCount());
		// At ten players the add control is hidden.
		assertEquals(View.INVISIBLE, anadir.getVisibility());
		for (int i = 0; i < 10; i++) {
			View campo = (i < 5 ? c1 : c2).getChildAt(i % 5);
			// Each field's background is the drawable named jugador1 to jugador10 in order, found
			// in column i / 5 at position i % 5.
			assertEquals(j.getResources().getIdentifier("jugador" + (i + 1), "drawable", j.getPackageName()),
					res(campo.getBackground()));
		}
		// Eight removals bring ten players down to two, the minimum: the remove control hides and
		// add shows again.
		for (int i = 0; i < 8; i++) j.findViewById(R.id.borrar_jugador).performClick();
		assertEquals(2, c1.getChildCount());
		assertEquals(0, c2.getChildCount());
		assertEquals(View.INVISIBLE, quitar.getVisibility());
		assertEquals(View.VISIBLE, anadir.getVisibility());
	}

	@org.junit.Test
	public void conElSonidoApagadoNoSuenaNiElTicTac() {
		// Sound is off with three players; 93 s outlasts the 90 s longest fuse, so the first bomb
		// goes off, the next round starts, and a second later nothing in sonidos may be playing,
		// tick-tack included.
		sp.edit().putBoolean("sonido", false).putInt("Njugadores", 3).commit();
		comenzar(Robolectric.setupActivity(Jugadores.class));
		pulsar(R.id.ok);
		pasar((60 + 30 + 3) * 1000);
		pulsar(R.id.boton_fin_bomba);
		pulsar(R.id.ok);
		pasar(1000);
		assertFalse(sonidos.stream().anyMatch(MediaPlayer::isPlaying));
	}

	@org.junit.Test
	public void atrasVuelveATemasYEnLaBombaPreguntaSiSalir() {
		Jugadores j = Robolectric.setupActivity(Jugadores.class);
		// Back from Jugadores goes to Temas.
		tecla(j, KeyEvent.KEYCODE_BACK);
		assertEquals(Temas.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
		Bomba b = comenzar(Robolectric.setupActivity(Jugadores.class));
		pulsar(R.id.ok);
		View respuestas = b.findViewById(R.id.contenedor_respuestas);
		tecla(b, KeyEvent.KEYCODE_BACK);
		// Back during the game asks abandonar_partida and hides the answers until the dialog is
		// refused.
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.abandonar_partida), shadowOf(salir).getMessage().toString());
		assertEquals(View.INVISIBLE, respuestas.getVisibility());
		salir.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pasar(0);
		assertEquals(View.VISIBLE, respuestas.getVisibility());
		tecla(b, KeyEvent.KEYCODE_BACK);
		// Confirming leaves the game for MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar(0);
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps start, builds Bomba from the intent Jugadores launched and runs pending work, so the
	 * start-turn dialog is already showing when it returns.
	 */
	private Bomba comenzar(Jugadores j) {
		j.findViewById(R.id.comenzar_bomba).performClick();
		Bomba b = Robolectric.buildActivity(Bomba.class, shadowOf(j).getNextStartedActivity()).setup().get();
		pasar();
		return b;
	}

	/** Taps the answer button whose text ends in the given letter; "a" is the right one. */
	private static void responder(Activity a, String letra) {
		for (int id : B) {
			if (texto(a.findViewById(id)).endsWith(letra)) {
				a.findViewById(id).performClick();
				return;
			}
		}
		// Fails the test when no answer ends in the letter, rather than returning with nothing
		// tapped.
		fail("no answer " + letra);
	}

	/**
	 * Joins the text of two views in a dialog with one space, giving strings like "Empieza:
	 * Jugador 1".
	 */
	private static String textos(Dialog d, int id1, int id2) {
		return texto(d.findViewById(id1)) + " " + texto(d.findViewById(id2));
	}
}
