/*
 * Starts the albaranes server as a separate JVM on a given lines file, waits until port 80 accepts
 * connections, and stops it again. lineasGuardadas reads back the lines the server appended. parar
 * must only be called after arrancar.
 */
package com.example.profilecount;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Arranca como proceso el servidor ERP de stubs/albaranes en 127.0.0.1:80, con un fichero de lineas
 * nuevo, y lo para.
 */
public class ServidorPrueba {

	private Process proceso;
	public final File lineas;

	public ServidorPrueba(File lineas) {
		this.lineas = lineas;
	}

	static boolean escuchando() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public ServidorPrueba arrancar() throws Exception {
		// Runs the server source with the same JDK as the tests. Its relative path only resolves
		// when the working directory is the project folder.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		proceso = new ProcessBuilder(java, "stubs/albaranes/ServidorAlbaranes.java", lineas.getPath())
				.inheritIO().start();
		// Polls every 100 ms for up to 600 tries, about a minute. It throws at once if the process
		// exits before the port opens.
		for (int i = 0; i < 600 && !escuchando(); i++) {
			if (!proceso.isAlive())
				throw new IllegalStateException("el servidor de albaranes no arranco");
			Thread.sleep(100);
		}
		return this;
	}

	public List<String> lineasGuardadas() throws IOException {
		return Files.readAllLines(lineas.toPath(), StandardCharsets.UTF_8);
	}

	public void parar() throws InterruptedException {
		proceso.destroy();
		proceso.waitFor();
	}
}
