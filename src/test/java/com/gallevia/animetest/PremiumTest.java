/*
 * Checks the premium purchase offered from the comprar button in Temas. IabHelper's test hooks
 * make the inventory query fail, report the item as already owned, or let the purchase be paid;
 * the reset runs before and after each test so one test's setup can't reach the next. Premium
 * shows as a gold heart with no count in place of the lives number.
 */
package com.gallevia.animetest;

import static com.gallevia.animetest.Sistema.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.gallevia.animetest.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Sistema.preparar();
		IabHelper.resetForTest();
	}

	@After
	public void tearDown() {
		IabHelper.resetForTest();
	}

	/** Taps comprar, lets the inventory answer and returns the dialog it shows. */
	private static AlertDialog comprar(Activity a) {
		a.findViewById(R.id.comprar).performClick();
		pasar();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Taps the positive button and gives the purchase result a second to arrive.
	 */
	private static void aceptar(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar(1000);
	}

	private static void corazonDorado(Activity a) {
		TextView vidas = a.findViewById(R.id.vidas);
		assertEquals("", vidas.getText().toString());
		assertEquals(R.drawable.corazongold, res(vidas.getBackground()));
	}

	@Test
	public void unpaidPurchaseLeavesPremiumOff() {
		Temas temas = Robolectric.setupActivity(Temas.class);
		AlertDialog oferta = comprar(temas);
		assertEquals(temas.getString(R.string.descripción_premium),
				shadowOf(oferta).getMessage().toString());
		assertEquals(temas.getString(R.string.obtener_premium),
				oferta.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		aceptar(oferta);
		// Without a paid setup the purchase fails: the toast starts with error_comprando, premium
		// stays off, the button stays and lives stay at 4.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(temas.getString(R.string.error_comprando)));
		assertFalse(sp.getBoolean("premium", false));
		assertEquals(View.VISIBLE, temas.findViewById(R.id.comprar).getVisibility());
		assertEquals("4", texto(temas, R.id.vidas));

		// A failing inventory query shows error_compras instead of the offer.
		IabHelper.setQueryFailsForTest(true);
		comprar(temas);
		assertEquals(temas.getString(R.string.error_compras), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedPurchaseRestoresPremiumWithFourLives() {
		// With the item already owned and one life left, accepting restores premium and puts lives
		// back to 4.
		sp.edit().putInt("vidas", 1).commit();
		IabHelper.setOwnedForTest(Temas.SKU_PREMIUM);
		Temas temas = Robolectric.setupActivity(Temas.class);
		AlertDialog d = comprar(temas);
		assertEquals(temas.getString(R.string.ya_comprado), shadowOf(d).getMessage().toString());
		aceptar(d);
		assertTrue(sp.getBoolean("premium", false));
		assertEquals(4, sp.getInt("vidas", 0));
		assertEquals("", texto(temas, R.id.contador));
		corazonDorado(temas);
	}

	@Test
	public void paidPurchaseTurnsPremiumOnAndThemeStartsWithNoLives() {
		// Zero lives, then a paid purchase: premium hides the comprar button, a phase still starts
		// a Test despite no lives, and the menu shows es_premium.
		sp.edit().putInt("vidas", 0).commit();
		IabHelper.setPaidForTest(Temas.SKU_PREMIUM);
		Temas temas = Robolectric.setupActivity(Temas.class);
		temas.findViewById(R.id.boton_animes).performClick();
		aceptar(comprar(temas));
		assertEquals(temas.getString(R.string.gracias_premium), ShadowToast.getTextOfLatestToast());
		assertTrue(sp.getBoolean("premium", false));
		assertEquals(View.INVISIBLE, temas.findViewById(R.id.comprar).getVisibility());
		corazonDorado(temas);

		temas.findViewById(R.id.naruto).performClick();
		Fases fases = seguir(temas, Fases.class).get();
		corazonDorado(fases);
		fases.findViewById(R.id.fase1).performClick();
		assertEquals(com.gallevia.animetest.Test.class.getName(),
				shadowOf(fases).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.es_premium).getVisibility());
	}
}
