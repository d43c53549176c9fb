package com.gallevia.animetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Sistema.preparar();
	}

	@Test
	public void jugarOpensTemasWithFourLives() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.botonJugar).performClick();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Temas.class.getName(), next.getComponent().getClassName());
		Temas temas = Robolectric.buildActivity(Temas.class, next).setup().get();
		assertEquals("4", ((TextView) temas.findViewById(R.id.vidas)).getText().toString());
	}
}
