package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VidasTest {
	private static final long MEDIA_HORA = 1800000;
	private final Intent reto = new Intent().putExtra("reto", true);
	private SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Sistema.preparar();
	}

	private static String vidas(Activity a) {
		return texto(a, R.id.vidas);
	}

	/**
	 * Watches the video from the open no-lives dialog: it gives 1 life. The life earned 30 minutes
	 * later stays on a later return to the screen, shown and saved.
	 */
	private void videoYOtraVida(ActivityController<? extends Activity> c) {
		pulsar(R.id.cargar_vidas);
		c.pause().resume();
		pasar(1000);
		assertEquals("1", vidas(c.get()));
		pasar(MEDIA_HORA);
		assertEquals("2", vidas(c.get()));
		c.pause().resume();
		pasar(1000);
		assertEquals("2", vidas(c.get()));
		assertEquals(2, sp.getInt("vidas", 0));
	}

	@org.junit.Test
	public void sinVidasNadaEmpiezaYElVideoDaUna() {
		sp.edit().putInt("vidas", 0).commit();
		ActivityController<Temas> t = Robolectric.buildActivity(Temas.class).setup();
		Temas temas = t.get();
		pulsar(temas, R.id.boton_reto);
		assertNull(shadowOf(temas).getNextStartedActivity());
		videoYOtraVida(t);
		// Each failed phase takes a life.
		pulsar(temas, R.id.boton_animes);
		pulsar(temas, R.id.dragonBall);
		ActivityController<Fases> c = seguir(temas, Fases.class);
		for (String quedan : new String[] {"1", "0"}) {
			pulsar(c.get(), R.id.fase1);
			Test test = seguir(c.get(), Test.class).get();
			for (int i = 0; i < 3; i++) {
				responder(test, false);
				pulsar(R.id.incorrecto_boton);
			}
			pulsar(R.id.ok);
			c = seguir(test, Fases.class);
			assertEquals(quedan, vidas(c.get()));
		}
		Fases fases = c.get();

		pulsar(fases, R.id.fase1);
		assertNull(shadowOf(fases).getNextStartedActivity());
		Dialog sinVidas = ShadowDialog.getLatestDialog();
		pulsar(R.id.salir_vidas);
		assertFalse(sinVidas.isShowing());

		pulsar(fases, R.id.fase1);
		videoYOtraVida(c);
		// The lives start the phase, and a passed phase keeps them.
		pulsar(fases, R.id.fase1);
		Test test = seguir(fases, Test.class).get();
		for (int i = 0; i < 10; i++) {
			responder(test, true);
			pulsar(R.id.correcto_boton);
		}
		pulsar(R.id.ok);
		assertEquals("2", vidas(seguir(test, Fases.class).get()));
	}

	@org.junit.Test
	public void unaVidaVuelveCadaMediaHora() {
		sp.edit().putInt("vidas", 3).commit();
		Temas temas = Robolectric.buildActivity(Temas.class).setup().get();
		pasar(MEDIA_HORA - 1000);
		assertEquals("3", vidas(temas));
		assertEquals("00m 01s", texto(temas, R.id.contador));
		pasar(1000);
		assertEquals("4", vidas(temas));
		assertEquals("", texto(temas, R.id.contador));

		// In the quiz the label counts each life, and the countdown goes on below 4.
		sp.edit().putInt("vidas", 2).remove("tiempoPasado").commit();
		Test test = Robolectric.buildActivity(Test.class, reto).setup().get();
		pasar(MEDIA_HORA);
		assertEquals("3", vidas(test));
		pasar(MEDIA_HORA);
		assertEquals("4", vidas(test));

		// A life back while the no-lives dialog is open turns its ad button into Jugar.
		sp.edit().putInt("vidas", 0).remove("tiempoPasado").commit();
		Fases fases = Robolectric.buildActivity(Fases.class, new Intent().putExtra("Tema", 'A'))
				.setup().get();
		pulsar(fases, R.id.fase1);
		pasar(MEDIA_HORA);
		assertEquals("1", texto(dialogo(), R.id.novidas));
		assertEquals("Jugar", texto(dialogo(), R.id.cargar_vidas));
		pulsar(R.id.cargar_vidas);
		assertEquals("1", vidas(seguir(fases, Fases.class).get()));
	}

	@org.junit.Test
	public void vidasGanadasFueraSeSumanHastaCuatro() {
		Intent intent = new Intent().putExtra("Tema", 'A').putExtra("reto", true);
		for (Class<? extends Activity> c : List.of(Temas.class, Fases.class, Test.class)) {
			// {lives, half hours away}, and 20 min more: the next life comes 10 min later (less the
			// real time the screen takes to start).
			for (int[] caso : new int[][] {{3, 1}, {1, 2}, {0, 3}, {1, 4}}) {
				sp.edit().putInt("vidas", caso[0]).putLong("tiempoPasado",
						System.currentTimeMillis() - caso[1] * MEDIA_HORA - 1200000).commit();
				Activity a = Robolectric.buildActivity(c, intent).setup().get();
				String ganadas = String.valueOf(Math.min(4, caso[0] + caso[1]));
				assertEquals(c.getSimpleName() + caso[1], ganadas, vidas(a));
				pasar(300000);
				assertEquals(ganadas, vidas(a));
				pasar(300000);
				assertEquals("4", vidas(a));
			}
		}
	}

	@org.junit.Test
	public void retoFallidoReintentaYSinVidasOfreceElVideo() {
		ActivityController<Test> c = Robolectric.buildActivity(Test.class, reto).setup();
		responder(c.get(), false);
		pulsar(R.id.incorrecto_boton);
		pulsar(R.id.no);
		assertEquals("4", texto(dialogo(), R.id.novidas));
		pasar(1000);
		assertEquals("3", texto(dialogo(), R.id.novidas));
		pasar(1000);
		Test test = seguir(c.get(), Test.class).get();
		assertEquals("3", vidas(test));
		// Leaving through the pause dialog costs one more.
		tecla(test, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pasar(0);
		assertEquals("2", vidas(seguir(test, Temas.class).get()));

		sp.edit().putInt("vidas", 1).commit();
		c = Robolectric.buildActivity(Test.class, reto).setup();
		responder(c.get(), false);
		pulsar(R.id.incorrecto_boton);
		pulsar(R.id.no);
		assertEquals(View.VISIBLE, dialogo().findViewById(R.id.salir_vidas).getVisibility());
		pulsar(R.id.cargar_vidas);
		c.pause().resume();
		assertEquals("0", texto(dialogo(), R.id.novidas));
		pasar(1000);
		assertEquals("1", texto(dialogo(), R.id.novidas));
		pasar(1000);
		assertEquals("1", vidas(seguir(c.get(), Test.class).get()));
	}

	@org.junit.Test
	public void unDiaNuevoDevuelveLasVidas() {
		int hoy = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int dia : new int[] {hoy % 28 + 1, hoy}) {
			sp.edit().putInt("vidas", 0).putInt("fechaGuardada", dia).commit();
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			pulsar(main, R.id.botonJugar);
			assertEquals(dia == hoy ? "0" : "4", vidas(seguir(main, Temas.class).get()));
		}
	}
}
