// Stand-in for OpenCV's Android Utils, which exist only on devices: converts the pixels between
// an ARGB_8888 Bitmap and an RGBA Mat.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	// Bitmap ARGB_8888 -> Mat CV_8UC4 (RGBA) de su tamaño
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int ancho = bmp.getWidth(), alto = bmp.getHeight();
		int[] pixeles = new int[ancho * alto];
		bmp.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
		byte[] datos = new byte[pixeles.length * 4];
		for (int i = 0; i < pixeles.length; i++) {
			datos[4 * i] = (byte) Color.red(pixeles[i]);
			datos[4 * i + 1] = (byte) Color.green(pixeles[i]);
			datos[4 * i + 2] = (byte) Color.blue(pixeles[i]);
			datos[4 * i + 3] = (byte) Color.alpha(pixeles[i]);
		}
		mat.create(alto, ancho, CvType.CV_8UC4);
		mat.put(0, 0, datos);
	}

	// Mat CV_8UC1 (gris), CV_8UC3 (RGB) o CV_8UC4 (RGBA) -> Bitmap del mismo tamaño
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int ancho = mat.cols(), alto = mat.rows(), canales = mat.channels();
		byte[] datos = new byte[ancho * alto * canales];
		mat.get(0, 0, datos);
		int[] pixeles = new int[ancho * alto];
		for (int i = 0; i < pixeles.length; i++) {
			int r = datos[canales * i] & 0xff;
			int g = canales == 1 ? r : datos[canales * i + 1] & 0xff;
			int b = canales == 1 ? r : datos[canales * i + 2] & 0xff;
			int a = canales == 4 ? datos[canales * i + 3] & 0xff : 255;
			pixeles[i] = Color.argb(a, r, g, b);
		}
		bmp.setPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
	}
}
