/*
 * Runs a camera frame through five configurable stages in a fixed order (intensity, local
 * operator, binarization, segmentation, recognition) and returns the image after the stage chosen
 * by mostrarSalida. Each stage's setter picks its variant. SIN_PROCESO leaves the image as it is,
 * except in the intensity stage, which still converts to gray. Intermediate results pass through
 * the reused salida field, which helper classes may replace with new Mats.
 */
package com.example.profilecount;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Procesador {
	/**
	 * The stage after which procesa returns; the constants are in the order the stages run, and
	 * ENTRADA returns the input untouched.
	 */
	public enum Salida {
		ENTRADA, INTENSIDAD, OPERADOR_LOCAL, BINARIZACION, SEGMENTACION, RECONOCIMIENTO
	}

	public enum TipoIntensidad {
		SIN_PROCESO, AUMENTO_LINEAL_CONSTANTE, EQUALIZ_HISTOGRAMA, ZONAS_ROJAS
	}

	public enum TipoOperadorLocal {
		SIN_PROCESO, PASO_BAJO, PASO_ALTO, CONTORNOS
	}

	public enum TipoBinarizacion {
		SIN_PROCESO, ADAPTATIVA, MAXIMO
	}

	public enum TipoSegmentacion {
		SIN_PROCESO
	}

	public enum TipoReconocimiento {
		SIN_PROCESO
	}

	/**
	 * Working image kept between calls, allocated on first use and then overwritten in place by
	 * later OpenCV calls.
	 */
	private Mat salida;
	private Salida mostrarSalida = Salida.RECONOCIMIENTO;
	private TipoIntensidad tipoIntensidad = TipoIntensidad.SIN_PROCESO;
	private TipoOperadorLocal tipoOperadorLocal = TipoOperadorLocal.SIN_PROCESO;
	private TipoBinarizacion tipoBinarizacion = TipoBinarizacion.SIN_PROCESO;
	private TipoSegmentacion tipoSegmentacion = TipoSegmentacion.SIN_PROCESO;
	private TipoReconocimiento tipoReconocimiento = TipoReconocimiento.SIN_PROCESO;

	public Mat getSalida() {
		return salida;
	}

	public void setSalida(Mat salida) {
		this.salida = salida;
	}

	public Salida getMostrarSalida() {
		return mostrarSalida;
	}

	public void setMostrarSalida(Salida mostrarSalida) {
		this.mostrarSalida = mostrarSalida;
	}

	public TipoIntensidad getTipoIntensidad() {
		return tipoIntensidad;
	}

	public void setTipoIntensidad(TipoIntensidad tipoIntensidad) {
		this.tipoIntensidad = tipoIntensidad;
	}

	public TipoOperadorLocal getTipoOperadorLocal() {
		return tipoOperadorLocal;
	}

	public void setTipoOperadorLocal(TipoOperadorLocal tipoOperadorLocal) {
		this.tipoOperadorLocal = tipoOperadorLocal;
	}

	public TipoBinarizacion getTipoBinarizacion() {
		return tipoBinarizacion;
	}

	public void setTipoBinarizacion(TipoBinarizacion tipoBinarizacion) {
		this.tipoBinarizacion = tipoBinarizacion;
	}

	public TipoSegmentacion getTipoSegmentacion() {
		return tipoSegmentacion;
	}

	public void setTipoSegmentacion(TipoSegmentacion tipoSegmentacion) {
		this.tipoSegmentacion = tipoSegmentacion;
	}

	public TipoReconocimiento getTipoReconocimiento() {
		return tipoReconocimiento;
	}

	public void setTipoReconocimiento(TipoReconocimiento tipoReconocimiento) {
		this.tipoReconocimiento = tipoReconocimiento;
	}
	
	/**
	 * Expects a four-channel RGBA frame, since every intensity option converts or splits it as
	 * RGBA. After that stage the image has one channel, as the thresholding calls need.
	 */
	public Mat procesa(Mat entrada){
		if (mostrarSalida == Salida.ENTRADA){
			return entrada;
		}
		if (salida == null){
			salida = new Mat();
		}
				
		switch (tipoIntensidad){
		case AUMENTO_LINEAL_CONSTANTE:
			Imgproc.cvtColor(entrada, salida, Imgproc.COLOR_RGBA2GRAY);
			salida = new AumentoContraste().AumentoLinealContraste(salida);
			break;
		case EQUALIZ_HISTOGRAMA:
			Imgproc.cvtColor(entrada, salida, Imgproc.COLOR_RGBA2GRAY);
			Imgproc.equalizeHist(salida, salida);
			break;
		case ZONAS_ROJAS:
			// el rojo menos el mayor de verde y azul: claro en las zonas rojas, oscuro en el resto
			List<Mat> canales = new ArrayList<Mat>();
			Core.split(entrada, canales);
			// With R=200, G=50, B=80 the max is 80 and 200-80 gives 120; with R=50, G=100 the
			// 8-bit subtraction saturates to 0.
			Core.max(canales.get(1), canales.get(2), salida);
			Core.subtract(canales.get(0), salida, salida);
			break;
		default:
			// The clone is overwritten at once by cvtColor, so the default case also yields the
			// gray image.
			salida = entrada.clone();
			
			Imgproc.cvtColor(entrada, salida, Imgproc.COLOR_RGBA2GRAY);
			break;
		}
		
		if (mostrarSalida == Salida.INTENSIDAD){
			return salida;
		}	
		switch (tipoOperadorLocal){
		case SIN_PROCESO:
			break;
		case CONTORNOS:
			salida = new ContornosSobel().ProcesaContrornosSobel(salida);
			break;
		case PASO_ALTO:
			// High-pass as the image minus its 3x3 mean; 8-bit subtraction clips negative
			// differences to 0, leaving only pixels brighter than their neighbours.
			Mat pasoBajo = new Mat();
			Imgproc.blur(salida, pasoBajo, new Size(3, 3));
			Core.subtract(salida, pasoBajo, salida);
			break;
		case PASO_BAJO:
			Imgproc.blur(salida, salida, new Size(3, 3));
			break;
		}
		
		if (mostrarSalida == Salida.OPERADOR_LOCAL){
			return salida;
		}
		
		switch (tipoBinarizacion){
		case ADAPTATIVA:
			// Each pixel becomes 255 if it is above the mean of its 15x15 neighbourhood minus 5,
			// and 0 otherwise.
			Imgproc.adaptiveThreshold(salida, salida, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 15, 5);
			break;
		case MAXIMO:
			salida = new Binarizacion().BinarizarImagen(salida);
			break;
		case SIN_PROCESO:
			break;
		}
		
		if (mostrarSalida == Salida.BINARIZACION){
			return salida;
		}
		
		// Segmentation and recognition have only SIN_PROCESO, so these two stages pass the image
		// through unchanged.
		switch (tipoSegmentacion){
		case SIN_PROCESO:
			break;
		}
		
		if (mostrarSalida == Salida.SEGMENTACION){
			return salida;
		}
		
		switch (tipoReconocimiento){
		case SIN_PROCESO:
			break;
		}
	
		return salida;
	}
	

}
