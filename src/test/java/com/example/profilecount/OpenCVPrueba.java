package com.example.profilecount;

/**
 * Si la biblioteca nativa de OpenCV 2.4.9 carga en esta maquina (solo Linux x86_64). Las pruebas que la
 * necesitan se saltan donde no carga.
 */
public class OpenCVPrueba {

	public static boolean carga() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
