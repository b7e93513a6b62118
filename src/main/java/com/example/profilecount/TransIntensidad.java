/*
 * Holds one static method, which clones the input matrix into a local variable.
 */
package com.example.profilecount;

import org.opencv.core.Mat;

public class TransIntensidad {
	
	public static void aumentoLinealConstante(Mat entrada, Mat salida) {
		Mat i=entrada.clone();
	}

}
