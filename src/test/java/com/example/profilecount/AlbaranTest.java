/*
 * Drives the Albaran screen against the local albaranes server. Each test writes a lines file
 * holding one stored line for albaran 41, starts the server on it and builds the activity, which
 * loads its clients, finishes and next albaran number from that server. The helpers fill the form
 * and press buttons by calling the handlers directly. The assertions then read the views, the list
 * adapter and the lines the server appended to the file.
 */
package com.example.profilecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbaranTest {

	private ServidorPrueba servidor;
	private Albaran albaran;

	@Before
	public void arrancar() throws Exception {
		// A fresh temp file per test keeps stored lines from carrying over between tests. Its
		// single line makes 41 the highest albaran, so the screen is expected to offer 42.
		File lineas = File.createTempFile("albaranes", ".txt");
		Files.write(lineas.toPath(), "41\tVentanas Garcia\tP-1\tBruto\t6\t3\n".getBytes(StandardCharsets.UTF_8));
		// The server must already be listening when the activity is built, since the spinners and
		// the albaran number are read from it during setup.
		servidor = new ServidorPrueba(lineas).arrancar();
		albaran = Robolectric.buildActivity(Albaran.class).setup().get();
	}

	@After
	public void parar() throws Exception {
		// parar waits for the server process to end, so the next test's server can take port 80
		// again.
		servidor.parar();
	}

	private String texto(int id) {
		return ((EditText) albaran.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the four fields and calls the add handler with no view, as the add button would.
	 * acabado is a position in the finish spinner, where position 0 is the prompt.
	 */
	private void anadir(String referencia, int acabado, String largo, String barras) {
		((EditText) albaran.findViewById(R.id.referencia)).setText(referencia);
		((Spinner) albaran.findViewById(R.id.spinerAcabado)).setSelection(acabado);
		((EditText) albaran.findViewById(R.id.largo)).setText(largo);
		((EditText) albaran.findViewById(R.id.barras)).setText(barras);
		albaran.addElemento(null);
	}

	// envia y espera a que lleguen las respuestas del servidor y se muestre el aviso
	private String enviar() throws InterruptedException {
		// Clearing the last toast first makes the loop below wait for the toast of this send, not
		// an older one.
		ShadowToast.reset();
		albaran.Enviar(null);
		// The send completes asynchronously. The loop polls up to 200 times at 50 ms, about 10
		// seconds, and idles the main looper each time so posted results and the toast get
		// processed.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void alArrancarMuestraClientesAcabadosYElSiguienteAlbaran() {
		Spinner clientes = (Spinner) albaran.findViewById(R.id.spinerClientes);
		Spinner acabados = (Spinner) albaran.findViewById(R.id.spinerAcabado);
		// Both spinners hold a prompt at position 0 followed by the names the server listed, three
		// in each here.
		assertEquals(4, clientes.getCount());
		assertEquals("Seleccione el cliente...", clientes.getItemAtPosition(0));
		assertEquals("Carpinteria Lopez", clientes.getItemAtPosition(2));
		assertEquals(4, acabados.getCount());
		assertEquals("Seleccione el acabado...", acabados.getItemAtPosition(0));
		assertEquals("Bruto", acabados.getItemAtPosition(3));
		assertEquals("42", texto(R.id.Nalbaran));
	}

	@Test
	public void anadirPoneUnaFilaBajoLaCabecera() {
		anadir("P-20", 2, "6.5", "12");
		anadir("P-21", 1, "3", "4");

		// The adapter's first item is a header row, so two added lines give a count of 3 and the
		// first added line sits at position 1.
		assertEquals(3, albaran.listview.getAdapter().getCount());
		filaListView f = (filaListView) albaran.listview.getAdapter().getItem(1);
		// Finish position 2 is stored in the row by its name, "Lacado blanco".
		assertEquals(Arrays.asList("P-20", "Lacado blanco", "6.5", "12"), Arrays.asList(f.referencia, f.acabado, f.largo, f.barras));
	}

	@Test
	public void enviarGuardaCadaLineaLimpiaLaPantallaYSubeElAlbaran() throws Exception {
		((Spinner) albaran.findViewById(R.id.spinerClientes)).setSelection(1);
		anadir("P-20", 2, "6.5", "12");
		anadir("P-21", 1, "3", "4");

		// Each added line is stored with albaran 42 and the client at position 1, after the line
		// the file already had. Afterwards the form is reset and the number moves on to 43.
		assertEquals("Envío Correcto", enviar());
		assertEquals(Arrays.asList("41\tVentanas Garcia\tP-1\tBruto\t6\t3",
				"42\tAluminios del Norte\tP-20\tLacado blanco\t6.5\t12",
				"42\tAluminios del Norte\tP-21\tAnodizado plata\t3\t4"), servidor.lineasGuardadas());
		assertEquals(1, albaran.listview.getAdapter().getCount());
		assertEquals("Referencia", texto(R.id.referencia));
		assertEquals(0, ((Spinner) albaran.findViewById(R.id.spinerClientes)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) albaran.findViewById(R.id.spinerAcabado)).getSelectedItemPosition());
		assertEquals("43", texto(R.id.Nalbaran));
	}

	@Test
	public void unaLineaRechazadaSeNombraYLasDemasSeGuardan() throws Exception {
		anadir("P-20", 2, "6.5", "12");
		// The server refuses a line with an empty referencia. The toast names that line by its
		// 1-based place in the list, while the other two lines are stored.
		anadir("", 2, "6.5", "12");
		anadir("P-22", 1, "3", "4");

		assertEquals("No se han enviado las lineas: 2", enviar());
		// 3 is the preloaded line plus the two accepted ones.
		assertEquals(3, servidor.lineasGuardadas().size());
	}

	@Test
	public void laCuentaDeUnaImagenOFotoVaABarras() {
		ShadowActivity sombra = shadowOf(albaran);
		albaran.SeleccionaImagen(null);
		// Choosing an image starts TratamientoDeImagen for a result with origen "IMAGEN". The int
		// extra "result" that comes back is written into the barras field.
		Intent pedida = sombra.getNextStartedActivityForResult().intent;
		assertEquals(TratamientoDeImagen.class.getName(), pedida.getComponent().getClassName());
		assertEquals("IMAGEN", pedida.getStringExtra("origen"));
		sombra.receiveResult(pedida, Activity.RESULT_OK, new Intent().putExtra("result", 17));
		assertEquals("17", texto(R.id.barras));

		albaran.TomarFoto(null);
		pedida = sombra.getNextStartedActivityForResult().intent;
		assertEquals("FOTO", pedida.getStringExtra("origen"));
		// A cancelled photo result leaves the earlier count of 17 untouched and starts no other
		// activity.
		sombra.receiveResult(pedida, Activity.RESULT_CANCELED, null);
		assertEquals("17", texto(R.id.barras));
		assertNull(sombra.getNextStartedActivityForResult());
	}
}
