package com.example.profilecount;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * El arranque de la app: construye la actividad lanzadora, Albaran, en su anfitrion (Robolectric) e
 * imprime lo que muestra su pantalla. Si nada escucha aun en el puerto 80, arranca antes el servidor
 * ERP de stubs/albaranes, con sus lineas en target/albaranes.txt.
 * Se lanza con: mvn test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	@Test
	public void arrancar() throws Exception {
		ServidorPrueba servidor = null;
		// A server already on port 80 is reused. Only one started here is stopped in the finally
		// block.
		if (!ServidorPrueba.escuchando()) {
			new File("target").mkdirs();
			// The stub server only creates this file when it is missing, so lines and albaran
			// numbers build up across runs.
			servidor = new ServidorPrueba(new File("target/albaranes.txt")).arrancar();
		}
		try {
			Albaran albaran = Robolectric.buildActivity(Albaran.class).setup().get();
			System.out.println("=== Albaran ===");
			System.out.println("Nº albaran: " + ((EditText) albaran.findViewById(R.id.Nalbaran)).getText());
			imprimir("Clientes", (Spinner) albaran.findViewById(R.id.spinerClientes));
			imprimir("Acabados", (Spinner) albaran.findViewById(R.id.spinerAcabado));
			ListView lista = albaran.listview;
			System.out.println("Lineas:");
			// Row 0, the header, is printed along with the added lines.
			for (int i = 0; i < lista.getAdapter().getCount(); i++) {
				filaListView f = (filaListView) lista.getAdapter().getItem(i);
				System.out.println("  " + f.referencia + " | " + f.acabado + " | " + f.largo + " | " + f.barras);
			}
		} finally {
			if (servidor != null)
				servidor.parar();
		}
	}

	private static void imprimir(String titulo, Spinner spinner) {
		System.out.println(titulo + ":");
		for (int i = 0; i < spinner.getCount(); i++)
			System.out.println("  " + spinner.getItemAtPosition(i));
	}
}
