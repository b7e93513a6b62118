package com.example.profilecount;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ZonasGrises {

	// saturacion (0-255) por debajo de la cual un pixel se considera gris
	static final int SATURACION_MAXIMA = 50;

	/**
	 * De la imagen RGBA saca una imagen de un canal del mismo tamaño en la que los pixeles grises
	 * conservan su nivel de gris y los de color quedan en negro. La entrada no se modifica.
	 */
	public Mat DestacaZonasGrises(Mat Entrada) {

		Mat rgb = new Mat();
		Mat hsv = new Mat();
		Mat gris = new Mat();
		Mat mascara = new Mat();
		List<Mat> canales = new ArrayList<Mat>();

		Imgproc.cvtColor(Entrada, rgb, Imgproc.COLOR_RGBA2RGB);
		// HSV conversion takes three channels, so alpha is dropped first. In OpenCV's 8-bit HSV,
		// channel 1 is saturation, 0-255.
		Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV);
		Core.split(hsv, canales);
		// Both bounds are inclusive, so a saturation of exactly 50 still counts as gray.
		Core.inRange(canales.get(1), new Scalar(0), new Scalar(SATURACION_MAXIMA), mascara);

		Imgproc.cvtColor(Entrada, gris, Imgproc.COLOR_RGBA2GRAY);
		// Starts as zeros because copyTo with a mask writes only where the mask is nonzero.
		// Colored pixels stay 0.
		Mat Salida = Mat.zeros(gris.size(), gris.type());
		gris.copyTo(Salida, mascara);

		return Salida;
	}
}
