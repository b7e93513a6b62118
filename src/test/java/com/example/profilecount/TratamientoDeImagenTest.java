/*
 * Exercises TratamientoDeImagen opened exactly as Albaran opens it. abrir presses Albaran's
 * button, builds the activity from the Intent Albaran started, and returns the gallery or camera
 * Intent that the activity starts in turn. The image is then delivered through ProveedorImagenes
 * or written to the camera's output file. Touches, edit mode, the tolerance bar and the buttons
 * are driven directly, and the tests check the drawn bitmap, the result field and the toasts. Most
 * tests need OpenCV and are skipped without it; one runs only where it does not load.
 */
package com.example.profilecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * TratamientoDeImagen abierta como la abre Albaran, sobre una imagen de 200x200: fondo negro, cinco
 * perfiles grises iguales (cuadrados huecos de 41 de lado, uno en el centro), uno gris de 33 y uno rojo
 * de 41, que las zonas grises descartan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TratamientoDeImagenTest {

	/**
	 * These fields are set by abrir and used by the helpers; each call to abrir replaces them.
	 */
	private Albaran albaran;
	private ActivityController<TratamientoDeImagen> controlador;
	private TratamientoDeImagen tratamiento;
	private ImageView vista;
	private Intent pedidaPorAlbaran;

	/**
	 * An Albaran activity is needed because abrir presses its buttons, and one test passes the
	 * final result back to it.
	 */
	@Before
	public void preparar() {
		albaran = Robolectric.buildActivity(Albaran.class).setup().get();
	}

	/**
	 * Fills a square of side lado in the colour, then paints its interior black 8 pixels in from
	 * each edge, leaving a hollow frame 8 pixels thick. For lado 41 at (80, 80), the frame runs
	 * from 80 to 121 and its hole from 88 to 113.
	 */
	private static void perfil(Canvas lienzo, int x, int y, int lado, int color) {
		Paint p = new Paint();
		p.setColor(color);
		lienzo.drawRect(x, y, x + lado, y + lado, p);
		p.setColor(Color.BLACK);
		lienzo.drawRect(x + 8, y + 8, x + lado - 8, y + lado - 8, p);
	}

	/**
	 * The image holds the centre profile, four corner profiles, a smaller gray one of side 33 at
	 * (83, 150) and a red one at (80, 15). It is written as lossless PNG so the gray levels stay
	 * exact.
	 */
	private static void escribirImagen(File fichero) throws Exception {
		Bitmap imagen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(imagen);
		lienzo.drawColor(Color.BLACK);
		int gris = Color.rgb(150, 150, 150);
		perfil(lienzo, 80, 80, 41, gris);
		perfil(lienzo, 15, 15, 41, gris);
		perfil(lienzo, 145, 15, 41, gris);
		perfil(lienzo, 15, 145, 41, gris);
		perfil(lienzo, 145, 145, 41, gris);
		perfil(lienzo, 83, 150, 33, gris);
		perfil(lienzo, 80, 15, 41, Color.rgb(200, 30, 30));
		fichero.getParentFile().mkdirs();
		try (FileOutputStream salida = new FileOutputStream(fichero)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}

	// abre TratamientoDeImagen con la Intent que Albaran lanza con ese boton
	private Intent abrir(boolean foto) {
		if (foto)
			albaran.TomarFoto(null);
		else
			albaran.SeleccionaImagen(null);
		// The Intent Albaran started is kept so that a later result can be delivered back to
		// Albaran against it.
		pedidaPorAlbaran = shadowOf(albaran).getNextStartedActivityForResult().intent;
		controlador = Robolectric.buildActivity(TratamientoDeImagen.class, pedidaPorAlbaran).setup();
		tratamiento = controlador.get();
		// Idling lets the work TratamientoDeImagen posts at start-up run before its next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		vista = (ImageView) tratamiento.findViewById(R.id.vista_camara);
		return shadowOf(tratamiento).getNextStartedActivityForResult().intent;
	}

	// la galeria devuelve la imagen elegida
	private void cargarDeGaleria(Intent galeria) throws Exception {
		cargarDeGaleria(galeria, ProveedorImagenes.URI, true);
	}

	private void cargarDeGaleria(Intent galeria, Uri elegida, boolean existe) throws Exception {
		// Registers the provider under the authority of URI. The file is then deleted and
		// rewritten only when existe is true, so a file left by an earlier call cannot make the
		// unreadable case readable.
		Robolectric.setupContentProvider(ProveedorImagenes.class, ProveedorImagenes.URI.getAuthority());
		ProveedorImagenes.fichero = new File(tratamiento.getCacheDir(), "perfiles.png");
		ProveedorImagenes.fichero.delete();
		if (existe)
			escribirImagen(ProveedorImagenes.fichero);
		shadowOf(tratamiento).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));
		// Idling lets any processing posted after the result finish before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int pixel(int x, int y) {
		return ((BitmapDrawable) vista.getDrawable()).getBitmap().getPixel(x, y);
	}

	// lo que se dibuja en color sobre la imagen binarizada no queda ni negro ni blanco
	private boolean dibujado(int x, int y) {
		// The processed image is pure black and white, so any other colour marks something drawn
		// over it.
		return pixel(x, y) != Color.BLACK && pixel(x, y) != Color.WHITE;
	}

	// toque sobre el punto (x, y) de la imagen, pasado a coordenadas de la vista
	private void tocar(float x, float y) {
		float[] punto = { x, y };
		// The view scales the bitmap, so image coordinates are passed through its image matrix to
		// become view coordinates before the touch is sent.
		vista.getImageMatrix().mapPoints(punto);
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same point and time make a tap.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, punto[0], punto[1], 0));
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, punto[0], punto[1], 0));
	}

	private String resultado() {
		return ((EditText) tratamiento.findViewById(R.id.txtResultado)).getText().toString();
	}

	@Test
	public void unaImagenDeLaGaleriaSeProcesaYSeDibujaElPerfilDelCentro() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		Intent galeria = abrir(false);
		assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
		assertEquals("image/*", galeria.getType());

		cargarDeGaleria(galeria);

		Bitmap dibujo = ((BitmapDrawable) vista.getDrawable()).getBitmap();
		assertEquals(200, dibujo.getWidth());
		// (106, 100) lies inside the centre profile, which is drawn after loading; (41, 35) lies
		// inside the top-left profile, which is not.
		assertTrue(dibujado(106, 100));
		assertFalse(dibujado(41, 35));
	}

	@Test
	public void unaImagenQueNoSeLeeSeAvisaYUnaSinRutaSeCarga() throws Exception {
		// With no file, loading fails with a toast; this part runs even without OpenCV. After
		// that, the Uri that gives no path must still load.
		cargarDeGaleria(abrir(false), ProveedorImagenes.URI, false);
		assertEquals("No se ha podido cargar la imagen", ShadowToast.getTextOfLatestToast());

		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false), ProveedorImagenes.URI_SIN_RUTA, true);
		assertTrue(dibujado(106, 100));
	}

	@Test
	public void unaFotoDeLaCamaraSeProcesaIgual() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		Intent camara = abrir(true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera's part by writing the image to the file Uri passed in
		// EXTRA_OUTPUT; the result it delivers carries no data.
		escribirImagen(new File(destino.getPath()));

		shadowOf(tratamiento).receiveResult(camara, Activity.RESULT_OK, null);

		assertTrue(dibujado(106, 100));
	}

	@Test
	public void seleccionarUnPerfilOTocarDondeNoHayNinguno() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false));

		// A tap on the top-left profile selects it: (41, 35) inside it turns white and no toast
		// appears.
		tocar(35, 35);
		assertEquals(Color.WHITE, pixel(41, 35));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// (5, 100) is on the black margin, so no contour is found. Calculating afterwards still
		// counts the five equal frames.
		tocar(5, 100);
		assertEquals("Contorno no encontrado", ShadowToast.getTextOfLatestToast());
		tratamiento.Click_boton_calcular(null);
		assertEquals("5", resultado());
	}

	@Test
	public void cadaPerfilIgualAlDeReferenciaSeListaUnaVez() {
		assumeTrue(OpenCVPrueba.carga());
		Mat binaria = Mat.zeros(200, 200, CvType.CV_8UC1);
		for (int x : new int[] { 20, 80, 140 })
			Core.rectangle(binaria, new Point(x, 80), new Point(x + 40, 120), new Scalar(255), 8);
		SeleccionContornos seleccion = new SeleccionContornos();
		List<Integer> iguales = seleccion.ListaDeIagualesA(seleccion.BuscarContornos(binaria));

		assertEquals(3, iguales.size());
		assertEquals(3, new HashSet<Integer>(iguales).size());
	}

	@Test
	public void calcularCuentaLosPerfilesIgualesAlSeleccionado() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false));

		tocar(35, 35);
		// With the top-left profile selected, the five frames of side 41 are counted and the
		// smaller and red ones are not. The bottom-right frame, around (171, 165), is drawn.
		tratamiento.Click_boton_calcular(null);

		assertEquals("5", resultado());
		assertTrue(dibujado(171, 165));
	}

	@Test
	public void enModoEditarCadaToqueSumaUnoYDibujaUnCirculo() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false));

		// In edit mode each tap adds one to the count, so two taps give 2, and the tap at (165,
		// 35) leaves white at (171, 35).
		tratamiento.findViewById(R.id.rdbEditar).performClick();
		tocar(35, 35);
		tocar(165, 35);

		assertEquals("2", resultado());
		assertEquals(Color.WHITE, pixel(171, 35));
	}

	@Test
	public void laToleranciaSeAplicaAlSoltarYCuentaConElPerfilDistinto() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false));

		SeekBar tolerancia = (SeekBar) tratamiento.findViewById(R.id.tolerancia);
		// The tolerance is applied when the bar is released, so the test calls onStopTrackingTouch
		// after setting it. At 20, the frame of side 33 also counts as equal, which gives 6.
		tolerancia.setProgress(20);
		tratamiento.onStopTrackingTouch(tolerancia);
		tratamiento.Click_boton_calcular(null);

		assertEquals("6", resultado());
	}

	@Test
	public void okDevuelveLaCuentaABarrasYCancelarNada() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		cargarDeGaleria(abrir(false));
		tratamiento.Click_boton_calcular(null);
		tratamiento.findViewById(R.id.boton_ok).performClick();

		ShadowActivity sombra = shadowOf(tratamiento);
		assertTrue(tratamiento.isFinishing());
		assertEquals(Activity.RESULT_OK, sombra.getResultCode());
		// The activity's result is relayed by hand to Albaran with the request Intent it came
		// from, and Albaran writes 5 into barras.
		shadowOf(albaran).receiveResult(pedidaPorAlbaran, sombra.getResultCode(), sombra.getResultIntent());
		assertEquals("5", ((EditText) albaran.findViewById(R.id.barras)).getText().toString());

		abrir(true);
		// Cancel, after opening for the camera, finishes with RESULT_CANCELED.
		tratamiento.findViewById(R.id.boton_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tratamiento).getResultCode());
	}

	@Test
	public void alRecrearseConLaCamaraAbiertaNoLaAbreOtraVezYRecibeLaFoto() throws Exception {
		assumeTrue(OpenCVPrueba.carga());
		Intent camara = abrir(true);
		// recreate() builds a new instance, so the view is fetched again from it. The new instance
		// must not start the camera a second time, yet the photo result must still reach it.
		tratamiento = controlador.recreate().get();
		vista = (ImageView) tratamiento.findViewById(R.id.vista_camara);
		assertNull(shadowOf(tratamiento).getNextStartedActivityForResult());

		escribirImagen(new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(tratamiento).receiveResult(camara, Activity.RESULT_OK, null);
		assertTrue(dibujado(106, 100));
	}

	@Test
	public void sinExtrasAbreLaGaleriaYSinImagenNadaFalla() {
		// Without extras the activity opens the gallery. After a cancel, with no image, taps,
		// tolerance, calculate and OK must all run without failing and return 0. The default of -1
		// in getIntExtra shows that the extra really was set.
		tratamiento = Robolectric.buildActivity(TratamientoDeImagen.class).setup().get();
		vista = (ImageView) tratamiento.findViewById(R.id.vista_camara);
		Intent galeria = shadowOf(tratamiento).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
		shadowOf(tratamiento).receiveResult(galeria, Activity.RESULT_CANCELED, null);

		tocar(35, 35);
		tratamiento.onStopTrackingTouch((SeekBar) tratamiento.findViewById(R.id.tolerancia));
		tratamiento.Click_boton_calcular(null);
		tratamiento.findViewById(R.id.boton_ok).performClick();
		assertEquals(0, shadowOf(tratamiento).getResultIntent().getIntExtra("result", -1));
	}

	@Test
	public void sinOpenCVSeCierraConSuAviso() {
		// Runs only where OpenCV fails to load: the activity is expected to show its toast and
		// finish.
		assumeFalse(OpenCVPrueba.carga());
		abrir(false);

		assertEquals("OpenCV no se cargo", ShadowToast.getTextOfLatestToast());
		assertTrue(tratamiento.isFinishing());
	}
}
