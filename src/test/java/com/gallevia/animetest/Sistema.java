package com.gallevia.animetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android system's part that Robolectric leaves out: the raw sounds get media info, so
 * MediaPlayer.create returns a player, and each music service hands its binder to bindService.
 * Also the small helpers the tests share.
 */
final class Sistema {
	/** The four answer buttons of the quiz and the bomb. */
	static final int[] B = {R.id.boton1, R.id.boton2, R.id.boton3, R.id.boton4};
	/** The themes' title images, A to D. */
	static final int[] TITULOS = {R.drawable.titulo_dbz, R.drawable.titulo_naruto,
			R.drawable.titulo_bleach, R.drawable.titulo_onepiece};
	static PlayMusicInicio inicio;
	static PlayMusicPreguntas preguntas;
	static PlayMusicCreditos creditos;

	private Sistema() {
	}

	static SharedPreferences preparar() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		inicio = servicio(PlayMusicInicio.class);
		preguntas = servicio(PlayMusicPreguntas.class);
		creditos = servicio(PlayMusicCreditos.class);
		return ajustes();
	}

	static SharedPreferences ajustes() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	private static <T extends Service> T servicio(Class<T> clase) {
		T s = Robolectric.setupService(clase);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, clase),
				new ComponentName(app, clase), s.onBind(null));
		return s;
	}

	static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	static String texto(View raiz, int id) {
		return texto(raiz.findViewById(id));
	}

	static String texto(Activity a, int id) {
		return texto(a.findViewById(id));
	}

	static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** Runs the main looper's posted work. */
	static void pasar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on by ms. */
	static void pasar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tecla(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** The screen the app started last from a, checked to be c. */
	static <T extends Activity> ActivityController<T> seguir(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	static View dialogo() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the view id in the latest dialog. */
	static void pulsar(int id) {
		dialogo().findViewById(id).performClick();
	}

	static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the first answer button whose text ends in "a" (the right one) or not; returns it. */
	static Button responder(Activity t, boolean bien) {
		for (int id : B) {
			Button b = t.findViewById(id);
			if (b.getText().toString().endsWith("a") == bien) {
				b.performClick();
				return b;
			}
		}
		throw new AssertionError();
	}

	/** Checks the text and image of the latest dialog, the result of a quiz; returns it. */
	static Dialog resultado(String mensaje, int imagen) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(mensaje, texto(d.getWindow().getDecorView(), R.id.resultado_texto));
		assertEquals(imagen, res(((ImageView) d.findViewById(R.id.resultado_imagen)).getDrawable()));
		return d;
	}
}
