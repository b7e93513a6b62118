/*
 * Binarizes a single-channel 8-bit image with a threshold chosen by Otsu's method.
 */
package com.example.profilecount;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Binarizacion {
	
	public Mat BinarizarImagen(Mat Entrada){
		
		Mat Salida = new Mat();
		
		/*
		 * tipos: 
		 * Imgproc.THRESH_BINARY_INV =1;
		 * Imgproc.THRESH_BINARY = 0;
		 */
		
		Imgproc.threshold(Entrada, Salida, 0, 255, Imgproc.THRESH_OTSU);
	
		return Salida;
	}

}
