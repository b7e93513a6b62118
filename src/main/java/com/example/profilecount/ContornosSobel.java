package com.example.profilecount;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ContornosSobel {

	/**
	 * Gradiente Sobel de una imagen gris: |dx| y |dy| en 16 bits, pasados a 8 bits en valor absoluto
	 * y promediados. Un canal de 8 bits del mismo tamaño.
	 */
	public Mat ProcesaContrornosSobel(Mat Entrada) {

		Mat gradX = new Mat();
		Mat gradY = new Mat();
		Mat Salida = new Mat();

		// CV_16S keeps the negative derivatives. An 8-bit depth would clip them to 0 before the
		// absolute value is taken.
		Imgproc.Sobel(Entrada, gradX, CvType.CV_16S, 1, 0);
		Imgproc.Sobel(Entrada, gradY, CvType.CV_16S, 0, 1);
		Core.convertScaleAbs(gradX, gradX);
		Core.convertScaleAbs(gradY, gradY);
		// Equal halves keep the sum within 0-255: 255 and 255 give 255.
		Core.addWeighted(gradX, 0.5, gradY, 0.5, 0, Salida);

		return Salida;
	}
}
