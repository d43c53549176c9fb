package com.gallevia.animetest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android system's part that Robolectric leaves out: the raw sounds get media info, so
 * MediaPlayer.create returns a player, and each music service hands its binder to bindService.
 */
final class Sistema {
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
}
