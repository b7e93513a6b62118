// Stand-in for the ERP server at http://www.albaranes.example/, which can't be had here.
// A small program of its own, run with the JDK and no build, from the project's folder:
//   java stubs/albaranes/ServidorAlbaranes.java <fichero de lineas>
// It listens on 127.0.0.1:80 and answers the four pages that Albaran calls:
//   Clientes.php, acabados.php   one name a line (clientes.txt, acabados.txt beside this file), then an empty line
//   ultimoalbaran.php            the highest id_albaran_entrada stored, 0 when none
//   inserta_albaran.php          stores the line its six parameters give and answers OK; an error, and
//                                nothing stored, when referencia is empty or Barras is not a whole number
// Stored lines are kept, one a line and tab-separated, in the file given as argument.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorAlbaranes {

	static final String[] CAMPOS = { "id_albaran_entrada", "nombre_cliente", "referencia", "acabado", "largo", "Barras" };

	static Path datos;  // clientes.txt y acabados.txt
	static Path lineas;

	public static void main(String[] args) throws IOException {
		datos = Paths.get("stubs", "albaranes");
		lineas = Paths.get(args.length > 0 ? args[0] : "albaranes.txt");
		if (!Files.exists(lineas))
			Files.createFile(lineas);

		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servidor.createContext("/Clientes.php", e -> responder(e, lista("clientes.txt")));
		servidor.createContext("/acabados.php", e -> responder(e, lista("acabados.txt")));
		servidor.createContext("/ultimoalbaran.php", e -> responder(e, ultimoAlbaran()));
		servidor.createContext("/inserta_albaran.php", e -> responder(e, insertar(parametros(e.getRequestURI().getRawQuery()))));
		servidor.start();
		System.out.println("ServidorAlbaranes en 127.0.0.1:80, lineas en " + lineas.toAbsolutePath());
	}

	static String lista(String fichero) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String nombre : Files.readAllLines(datos.resolve(fichero), StandardCharsets.UTF_8))
			if (!nombre.isEmpty())
				sb.append(nombre).append('\n');
		return sb.append('\n').toString();
	}

	static synchronized String ultimoAlbaran() throws IOException {
		long maximo = 0;
		for (String linea : Files.readAllLines(lineas, StandardCharsets.UTF_8)) {
			try {
				maximo = Math.max(maximo, Long.parseLong(linea.split("\t", -1)[0].trim()));
			} catch (NumberFormatException e) {
				// linea sin numero de albaran: no cuenta
			}
		}
		return maximo + "\n";
	}

	static synchronized String insertar(Map<String, String> p) throws IOException {
		String referencia = p.getOrDefault("referencia", "");
		String barras = p.getOrDefault("Barras", "");
		if (referencia.isEmpty())
			return "Error: referencia vacia\n";
		if (!barras.matches("\\d+"))
			return "Error: Barras no es un numero entero: " + barras + "\n";
		StringBuilder linea = new StringBuilder();
		for (String campo : CAMPOS) {
			if (linea.length() > 0)
				linea.append('\t');
			linea.append(p.getOrDefault(campo, "").replaceAll("[\t\r\n]", " "));
		}
		Files.write(lineas, (linea + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		return "OK";
	}

	static Map<String, String> parametros(String consulta) {
		Map<String, String> p = new HashMap<>();
		if (consulta == null)
			return p;
		for (String par : consulta.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static void responder(HttpExchange e, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		e.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = e.getResponseBody()) {
			os.write(bytes);
		}
	}
}
