/*
 * Screen for building a delivery note line by line and sending it to a web server. Client and
 * finish lists are fetched over HTTP when the activity object is created, and the next note number
 * when onCreate runs. Typed lines go into listaAlbaran, which the list adapter shares and whose
 * entry 0 is a header row. Enviar fires one background GET per line and collects each response in
 * resultadoEnvio; once lineasEnviadas responses have arrived, comprobarEnvio reports which ones
 * failed. An image screen can fill the bar count through onActivityResult.
 */
package com.example.profilecount;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Albaran extends ListActivity {

	// referencias a los componentes graficos globles
	public ListView listview;
	public AdaptadorDetalleAlbaran adaptador;
	Spinner listaClientes;
	Spinner listaAcabados;
	EditText txtAlbaranEntrada;
	EditText referencia;
	Spinner acabado;
	EditText largo;
	EditText barras;

	// variables y objetos globales
	public Vector<String> arraydeClientes = getListaDeClientes();
	/**
	 * Field initialisers run when Android constructs the activity, before onCreate, so these HTTP
	 * requests happen on the main thread. getListaDeClientes relaxes StrictMode first so they are
	 * not rejected.
	 */
	public Vector<String> arraydeAcabados = getListaDeAcabados();
	public Vector<String> listalineasalbaran = new Vector<String>();
	/**
	 * Starts with only the header row; Enviar and lineasEnviadas count data rows from index 1.
	 */
	public Vector<filaListView> listaAlbaran = getlistalineasalbaran();
	/**
	 * One entry per finished send task, in the order their onPostExecute ran; null for a failed
	 * request.
	 */
	public Vector<String> resultadoEnvio = new Vector<String>();
	/**
	 * Number of responses Enviar expects, compared with resultadoEnvio.size() to know when all
	 * have arrived.
	 */
	int lineasEnviadas = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albaran);

		// spinner y array de adapters para Clientes
		listaClientes = (Spinner) findViewById(R.id.spinerClientes);
		ArrayAdapter<String> adaptadorClientes = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraydeClientes);
		listaClientes.setAdapter(adaptadorClientes);

		// spinner y array de adapters para los Acabados
		listaAcabados = (Spinner) findViewById(R.id.spinerAcabado);
		ArrayAdapter<String> adaptadorAcabados = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraydeAcabados);
		listaAcabados.setAdapter(adaptadorAcabados);

		// Referencia al ListView
		listview = (ListView) findViewById(android.R.id.list);
		// Adaptador con lista vacia y con la cabecera por defecto
		adaptador = new AdaptadorDetalleAlbaran(this, listaAlbaran);
		// conecta el adaptador al listView
		listview.setAdapter(adaptador);

		// obtiene establece el proximo albaran
		txtAlbaranEntrada = (EditText) findViewById(R.id.Nalbaran);
		referencia = (EditText) findViewById(R.id.referencia);
		largo = (EditText) findViewById(R.id.largo);
		barras = (EditText) findViewById(R.id.barras);
		// Blocking network call on the main thread, relying on the StrictMode policy the field
		// initialisers already set on this same thread.
		txtAlbaranEntrada.setText(proximoAlbaran());
	}

	// Este metodo captura el evento click sobre un elemento de la lista.
	@Override
	protected void onListItemClick(ListView listView, View vista, int posicion,
			long id) {
		super.onListItemClick(listView, vista, posicion, id);
		Log.d("JEG", "elemento pulsado en position: " + posicion);
	}

	/**
	 * Builds a fresh Vector holding only the header row that the adapter shows as the first line.
	 */
	public Vector<filaListView> getlistalineasalbaran() {
		Vector<filaListView> vectorFila = new Vector<filaListView>();
		filaListView f = new filaListView();
		f.referencia = "Referencia";
		f.acabado = "Acabado";
		f.largo = "Largo (m)";
		f.barras = "nº Barras";
		vectorFila.add(f);
		return vectorFila;
	}

	/**
	 * Returns a placeholder prompt followed by one client name per response line, stopping at end
	 * of stream or the first empty line. On a non-200 status or an exception the Vector comes back
	 * empty, without the placeholder.
	 */
	public Vector<String> getListaDeClientes() {
		// Replaces the calling thread's policy with one that permits network access, since this
		// runs on the main thread during construction.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		Vector<String> listaDeClientes = new Vector<String>();
		HttpURLConnection conexion = null;

		try {
			URL url = new URL(
					"http://www.albaranes.example/Clientes.php?max=100"); conexion= (HttpURLConnection)url.openConnection(); if
			  (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
			  BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
			  String linea= reader.readLine();  listaDeClientes.add("Seleccione el cliente..."); while
			  (linea != null && !linea.equals("")) { listaDeClientes.add(linea); linea= reader.readLine(); }
			  reader.close(); conexion.disconnect(); }
			  else { Log.e("profilecount", conexion.getResponseMessage());
			  conexion.disconnect(); }
			 
		} catch (Exception e) {
			Log.e("Profilecount", e.getMessage(), e);
			conexion.disconnect();
		}
		return listaDeClientes;
	}

	/**
	 * Same protocol as getListaDeClientes against the finishes endpoint: the placeholder goes at
	 * index 0 only on HTTP 200, followed by lines up to the first empty one.
	 */
	public Vector<String> getListaDeAcabados() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		Vector<String> listaDeAcabados = new Vector<String>();
		HttpURLConnection conexion = null;

		try {
			URL url = new URL("http://www.albaranes.example/acabados.php?max=100");
			conexion = (HttpURLConnection) url.openConnection();
			if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conexion.getInputStream()));
				String linea = reader.readLine();
				listaDeAcabados.add("Seleccione el acabado...");
				while (linea != null && !linea.equals("")) {
					listaDeAcabados.add(linea);
					linea = reader.readLine();
				}
				reader.close();
				conexion.disconnect();

			} else {
				Log.e("profilecount", conexion.getResponseMessage());
				conexion.disconnect();
			}
		} catch (Exception e) {
			Log.e("Profilecount", e.getMessage(), e);
			conexion.disconnect();
		}
		return listaDeAcabados;
	}

	/**
	 * Copies the three text fields and the selected finish into a new row appended after the
	 * existing rows. The adapter shares listaAlbaran, so notifying it is enough to show the row.
	 * If no finish was chosen, the placeholder at index 0 is copied as is.
	 */
	public void addElemento(View v) {

		filaListView f = new filaListView();

		if (referencia.getText() != null) {
			f.referencia = referencia.getText().toString();
		} else {
			f.referencia = "";
		}
		if (listaAcabados.getSelectedItem().toString() != null) {
			f.acabado = listaAcabados.getSelectedItem().toString();
		}
		if (largo.getText() != null) {
			f.largo = largo.getText().toString();
		} else {
			f.largo = "";
		}
		if (barras.getText() != null) {
			f.barras = barras.getText().toString();
		} else {
			f.barras = "";
		}
		// añade en el vector
		listaAlbaran.add(f);
		// avisa al adaptador
		adaptador.notifyDataSetChanged();
	}

	/**
	 * Sends every data row as its own GET, with the note number and the selected client repeated
	 * in each and all values URL-encoded as UTF-8. The requests run as AsyncTasks whose
	 * onPostExecute callbacks run on the main thread, only after this method has returned.
	 */
	public void Enviar(View v) {

		String PHPid_albaran_entrada;
		String PHPnombre_cliente;
		String PHPreferencia = null;
		String PHPacabado;
		String PHPlargo;
		String PHPBarras;

		URL url = null;

		resultadoEnvio.clear();
		// Reset before any task starts so the callbacks from this batch compare against the right
		// count; a header plus 3 rows gives 3.
		lineasEnviadas = listaAlbaran.size() - 1;

		// Recorre la lista
		for (int i = 1; i < listaAlbaran.size(); i++) {
			// recoge los variables de las cabeceras
			PHPid_albaran_entrada = txtAlbaranEntrada.getText().toString();
			PHPnombre_cliente = listaClientes.getSelectedItem().toString();

			// Recoge los datos de cada una de las lineas
			filaListView f = listaAlbaran.get(i);

			PHPreferencia = f.referencia;
			PHPacabado = f.acabado;
			PHPlargo = f.largo;
			PHPBarras = f.barras;

			try {
				url = new URL("http://www.albaranes.example/inserta_albaran.php?"
						+ "id_albaran_entrada="
						+ URLEncoder.encode(PHPid_albaran_entrada, "UTF-8")
						+ "&nombre_cliente="
						+ URLEncoder.encode(PHPnombre_cliente, "UTF-8")
						+ "&referencia=" + URLEncoder.encode(PHPreferencia, "UTF-8")
						+ "&acabado="
						+ URLEncoder.encode(PHPacabado, "UTF-8") + "&largo="
						+ URLEncoder.encode(PHPlargo, "UTF-8")
						+ "&Barras=" + URLEncoder.encode(PHPBarras, "UTF-8"));
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String urlString = url.toString();

			// llamada al metodo de enviar datos a la DB
			enviarPedidoERP insertaalbaran = new enviarPedidoERP();
			// Each task gets its own URL string, so clearing the screen afterwards does not change
			// what is sent.
			insertaalbaran.execute(urlString);
		}

		// sin lineas no hay respuestas que esperar; si no, se comprueba al llegar la ultima
		if (resultadoEnvio.size() == lineasEnviadas) {
			comprobarEnvio();
		}
		// Runs right after the requests are queued, clearing rows and advancing the note number
		// without waiting for responses.
		limpiarPantalla();
	}

	/**
	 * Lists the 1-based positions in resultadoEnvio whose body is not exactly "OK"; results OK,
	 * null, ERROR give "No se han enviado las lineas: 2, 3". Positions follow the order responses
	 * were added, and an empty resultadoEnvio counts as a correct send.
	 */
	public void comprobarEnvio() {
		int n = 0;
		String erroneos = "";

		for (int i = 0; i < resultadoEnvio.size(); i++) {

			// una respuesta es null cuando su peticion fallo
			if (!"OK".equals(resultadoEnvio.get(i))) {
				n = i + 1;
				if (erroneos.equals("")) {
					erroneos = Integer.toString(n);
				} else {
					erroneos = erroneos + ", " + n;
				}
			}
		}
		if (erroneos.equals("")) {
			Toast.makeText(this, "Envío Correcto", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,
					"No se han enviado las lineas: " + erroneos,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Restores the screen for a new note: fields go back to their hints, listaAlbaran is reduced
	 * to a new header row, both spinners return to the prompt at index 0, and the note number goes
	 * up by one.
	 */
	public void limpiarPantalla() {
		// limpia texto
		referencia.setText(referencia.getHint());
		largo.setText(largo.getHint());
		barras.setText(barras.getHint());

		// limpia Vector y adaptador
		listaAlbaran.clear();

		Vector<filaListView> vectorFila = new Vector<filaListView>();
		filaListView f = new filaListView();
		f.referencia = "Referencia";
		f.acabado = "Acabado";
		f.largo = "Largo (m)";
		f.barras = "nº Barras";
		listaAlbaran.add(f);
		adaptador.notifyDataSetChanged();

		// limpia spinner
		listaClientes.setSelection(0);
		listaAcabados.setSelection(0);

		// incrementa el albarán
		String aux = Integer
				.toString(Integer.parseInt(String.valueOf(txtAlbaranEntrada
						.getText())) + 1);
		// aux is the previous note number plus one, so 42 becomes 43. The parse throws
		// NumberFormatException if the field does not hold a plain integer.
		txtAlbaranEntrada.setText(aux);
	}

	/**
	 * Opens TratamientoDeImagen to pick an existing image; TomarFoto differs only in the "origen"
	 * extra. Both use request code 1, and the result comes back through onActivityResult.
	 */
	public void SeleccionaImagen(View v) {
		Intent i = new Intent(this, TratamientoDeImagen.class);
		i.putExtra("origen", "IMAGEN");
		startActivityForResult(i, 1);
	}

	public void TomarFoto(View v) {
		Intent i = new Intent(this, TratamientoDeImagen.class);
		i.putExtra("origen", "FOTO");
		startActivityForResult(i, 1);
	}

	/**
	 * Reads the first line of the last-note endpoint as an integer and returns it plus one, so
	 * "41" gives "42". Any failure leaves numero at "0", so the result is then "1".
	 */
	public String proximoAlbaran() {

		HttpURLConnection conexion = null;
		String numero = "0";
		try {
			URL url = new URL(
					"http://www.albaranes.example/ultimoalbaran.php?max=100");
			conexion = (HttpURLConnection) url.openConnection();
			if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conexion.getInputStream()));
				// un cuerpo vacio o que no es un numero lanza la excepcion y el numero se queda en 0
				numero = Integer.toString(Integer.parseInt(reader.readLine()));
				reader.close();
				conexion.disconnect();
			} else {
				Log.e("profilecount", conexion.getResponseMessage());
				conexion.disconnect();
			}
		} catch (Exception e) {
			Log.e("Profilecount", e.getMessage(), e);
			conexion.disconnect();
		}
		// incrementa el numero recuperado
		numero = Integer.toString(Integer.parseInt(numero) + 1);
		return numero;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Accepts any request code; on RESULT_OK the "result" extra, 0 if absent, becomes the bar
		// count text.
		if (resultCode == RESULT_OK) {
			int result = data.getIntExtra("result", 0);
			barras.setText(Integer.toString(result));
		}
	}

	/**
	 * Performs one GET on a worker thread and hands the body to the main thread, where responses
	 * are counted against lineasEnviadas.
	 */
	public class enviarPedidoERP extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			// Stays null on a non-200 status or on any I/O or protocol error; comprobarEnvio
			// treats null as a failed line.
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// Thrown only to reach the IOException handler below, so a non-200 status is
					// logged and the task returns null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				Log.d("JEG", "Error en el client protocol:" + e.toString());
			} catch (IOException e) {
				Log.d("JEG", "Error en el IOException:" + e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the main thread, so resultadoEnvio and lineasEnviadas are only touched from
			// that thread.
			resultadoEnvio.add(result);
			if (resultadoEnvio.size() == lineasEnviadas) {
				comprobarEnvio();
			}
		}
	}
}
