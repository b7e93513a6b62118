/*
 * Checks each stage that Procesador can stop at, on a small synthetic RGBA image. Each check picks
 * the output stage and method through the setters and reads single pixels of the result. The image
 * has a flat background, a brighter square whose left edge is column 10, and a red block, so flat
 * areas, edges and colour all give predictable values. Settings persist on the instance, which is
 * why one test builds a new Procesador before switching to ZONAS_ROJAS.
 */
package com.example.profilecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Procesador y AumentoContraste sobre una imagen RGBA de 40x40: fondo gris 60, un cuadrado gris 160
 * (10..29) y un bloque rojo (0..5, 30..39). Bajo Robolectric, como las demas pruebas de OpenCV, para
 * que su biblioteca nativa cargue en un solo cargador de clases.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcesadorTest {

	private Mat imagen;
	private Procesador procesador;

	@Before
	public void preparar() {
		// Every test is skipped where the OpenCV native library does not load.
		assumeTrue(OpenCVPrueba.carga());
		imagen = new Mat(40, 40, CvType.CV_8UC4, new Scalar(60, 60, 60, 255));
		Core.rectangle(imagen, new Point(10, 10), new Point(29, 29), new Scalar(160, 160, 160, 255), -1);
		// Point takes (x, y), so the red block spans columns 0 to 5 and rows 30 to 39. Its gray
		// level is about 80 (0.299·220 + 0.587·20 + 0.114·20 = 79.8), which lies between the
		// background at 60 and the square at 160.
		Core.rectangle(imagen, new Point(0, 30), new Point(5, 39), new Scalar(220, 20, 20, 255), -1);
		procesador = new Procesador();
	}

	/**
	 * Reads channel 0 at (row, column); on gray outputs that is the only channel.
	 */
	private static double v(Mat m, int fila, int col) {
		return m.get(fila, col)[0];
	}

	private Mat procesa(Procesador.Salida etapa) {
		procesador.setMostrarSalida(etapa);
		return procesador.procesa(imagen);
	}

	@Test
	public void cadaTipoDeIntensidadDaSuImagenGris() {
		// With ENTRADA the input Mat itself comes back, not a copy.
		assertSame(imagen, procesa(Procesador.Salida.ENTRADA));

		Mat gris = procesa(Procesador.Salida.INTENSIDAD);
		assertEquals(1, gris.channels());
		assertEquals(160, v(gris, 20, 20), 0);

		procesador.setTipoIntensidad(Procesador.TipoIntensidad.AUMENTO_LINEAL_CONSTANTE);
		Mat lineal = procesa(Procesador.Salida.INTENSIDAD);
		// The linear stretch is expected to take the darkest level, the background at 60, down to
		// 0, and to lift the square near the top of the range.
		assertEquals(0, v(lineal, 2, 2), 0);
		assertTrue(v(lineal, 20, 20) > 240);

		procesador.setTipoIntensidad(Procesador.TipoIntensidad.EQUALIZ_HISTOGRAMA);
		assertEquals(255, v(procesa(Procesador.Salida.INTENSIDAD), 20, 20), 0);

		// Starts again from default settings before switching to ZONAS_ROJAS.
		procesador = new Procesador();
		procesador.setTipoIntensidad(Procesador.TipoIntensidad.ZONAS_ROJAS);
		Mat rojas = procesa(Procesador.Salida.INTENSIDAD);
		assertEquals(40, rojas.rows());
		// Only the red block is expected to survive: pixel (35, 2) lies inside it, while the gray
		// square and the background become 0.
		assertTrue(v(rojas, 35, 2) > 150);
		assertEquals(0, v(rojas, 20, 20), 0);
		assertEquals(0, v(rojas, 2, 2), 0);
	}

	@Test
	public void cadaOperadorLocalYBinarizacion() {
		procesador.setTipoOperadorLocal(Procesador.TipoOperadorLocal.PASO_BAJO);
		Mat bajo = procesa(Procesador.Salida.OPERADOR_LOCAL);
		// Column 9 is just left of the square's edge at column 10, so the blur is expected to mix
		// 60 and 160 there.
		assertTrue(v(bajo, 20, 9) > 60 && v(bajo, 20, 9) < 160);

		procesador.setTipoOperadorLocal(Procesador.TipoOperadorLocal.PASO_ALTO);
		Mat alto = procesa(Procesador.Salida.OPERADOR_LOCAL);
		// The high-pass operator, like the contour operator below, responds on edge column 10 and
		// gives 0 inside the flat square.
		assertTrue(v(alto, 20, 10) > 0);
		assertEquals(0, v(alto, 20, 20), 0);

		procesador.setTipoOperadorLocal(Procesador.TipoOperadorLocal.CONTORNOS);
		Mat contornos = procesa(Procesador.Salida.OPERADOR_LOCAL);
		assertTrue(v(contornos, 20, 10) > 0);
		assertEquals(0, v(contornos, 20, 20), 0);

		procesador.setTipoOperadorLocal(Procesador.TipoOperadorLocal.SIN_PROCESO);
		procesador.setTipoBinarizacion(Procesador.TipoBinarizacion.MAXIMO);
		// MAXIMO with no local operator is expected to separate the square from the background:
		// 255 inside the square and 0 outside it.
		Mat otsu = procesa(Procesador.Salida.BINARIZACION);
		assertEquals(255, v(otsu, 20, 20), 0);
		assertEquals(0, v(otsu, 2, 2), 0);

		procesador.setTipoBinarizacion(Procesador.TipoBinarizacion.ADAPTATIVA);
		// The adaptive result is read at the RECONOCIMIENTO stage. It is expected to be white on
		// the square's edge column and black two columns outside it.
		Mat adaptativa = procesa(Procesador.Salida.RECONOCIMIENTO);
		assertEquals(255, v(adaptativa, 20, 10), 0);
		assertEquals(0, v(adaptativa, 20, 8), 0);
	}

	@Test
	public void aumentoDeContrasteLlevaLosNivelesAlRangoCompleto() {
		Mat gris = procesa(Procesador.Salida.INTENSIDAD);
		AumentoContraste aumento = new AumentoContraste();

		Mat lineal = aumento.AumentoLinealContraste(gris);
		assertEquals(0, v(lineal, 2, 2), 0);
		assertTrue(v(lineal, 20, 20) > 240);
		// Choosing the method by its name through AumentarContraste must give the same value as
		// calling the linear method directly.
		assertEquals(v(lineal, 20, 20), v(aumento.AumentarContraste(gris, "AUMENTO_LINEAL_CONSTANTE"), 20, 20), 0);

		Mat ecualizada = aumento.AumentoContrasteHistograma(gris);
		assertEquals(255, v(ecualizada, 20, 20), 0);
	}
}
