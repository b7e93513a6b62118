/*
 * Launches the prueba activity with an int extra "dato". It checks that the activity finishes at
 * once with RESULT_OK and a "result" string: "Imagen" for 1, and "FOTO" for 2 and also when no
 * extras are given.
 */
package com.example.profilecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PruebaTest {

	private String resultado(int dato) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), prueba.class).putExtra("dato", dato);
		prueba actividad = Robolectric.buildActivity(prueba.class, intent).setup().get();
		// setup() runs the whole start-up lifecycle, so by now the activity must already be
		// finishing with its result set.
		assertTrue(actividad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
		return shadowOf(actividad).getResultIntent().getStringExtra("result");
	}

	@Test
	public void unoDaImagenYCualquierOtroFoto() {
		assertEquals("Imagen", resultado(1));
		assertEquals("FOTO", resultado(2));
		prueba sinExtras = Robolectric.buildActivity(prueba.class).setup().get();
		assertEquals("FOTO", shadowOf(sinExtras).getResultIntent().getStringExtra("result"));
	}
}
