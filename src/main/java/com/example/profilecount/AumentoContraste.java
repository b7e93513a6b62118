package com.example.profilecount;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Linear stretch that lets about 5% of pixels saturate at each end of the gray range.
 */
public class AumentoContraste {
	
	
	MatOfInt canales = new MatOfInt(0); 
	MatOfInt numero_bins = new MatOfInt(256);
	/**
	 * 256 bins over [0,256) on channel 0 give one bin per 8-bit gray level.
	 */
	MatOfFloat intervalo = new MatOfFloat(0f, 256f);
	Mat hist = new Mat();
	List<Mat> imagenes = new ArrayList<Mat>();
	float[] histograma = new float[256];
	
	
	AumentoContraste(){
		Log.d("JEG","ha pasado por el constructor de AumentoContraste");
	}

	/**
	 * TipoAumentoContraste is ignored; the result is always the linear stretch.
	 */
	public  Mat AumentarContraste(Mat Entrada,String TipoAumentoContraste){

		return AumentoLinealContraste(Entrada);
	}
	
	public Mat AumentoLinealContraste(Mat Entrada){
		
		Mat Salida = new Mat();
		
		// obtiene el histograma de la imagen
		imagenes.clear();
		imagenes.add(Entrada);
		try {
			Imgproc.calcHist(imagenes, canales, new Mat(), hist, numero_bins,
					intervalo);
		} catch (CvException e) {
			Log.d("Exception", e.getMessage());
		}
		
		hist.get(0, 0, histograma);
		
		int total_pixeles = Entrada.cols() * Entrada.rows();
		int pixeles_saturados;
		float porcentaje_saturacion = 0.05f;
		int xmin = 0, xmax = 255;
		float acumulado = 0;
		int n ;
		
		// For 640x480 = 307200 pixels, 15360 may saturate at each end.
		pixeles_saturados= (int) (total_pixeles * porcentaje_saturacion );
				
		// primer nivel en el que el acumulado supera los pixeles saturados
		for (n = 0; n < 256; n++) {
			acumulado += histograma[n];
			if (acumulado > pixeles_saturados) {
				xmin = n;
				break;
			}
		}
		// ultimo nivel en el que el acumulado desde arriba supera los pixeles saturados
		acumulado = 0;
		for (n = 255; n >=0; n--) {
			acumulado += histograma[n];
			if (acumulado >pixeles_saturados) {
				xmax = n;
				break;
			}
		}
	
		
		// realiza la conversión por funciones OpenCV
		// resta la constante
		Core.subtract(Entrada, new Scalar(xmin), Salida);
		// multiplica la constante
		float pendiente = 255.0f / (xmax - xmin + 1);
		Core.multiply(Salida, new Scalar(pendiente), Salida);
				
		return Salida;
	}
	
	public Mat AumentoContrasteHistograma(Mat Entrada){
		
		Mat Salida = new Mat();
	
		Imgproc.equalizeHist(Entrada, Salida);
			
		return Salida;
	}
}
