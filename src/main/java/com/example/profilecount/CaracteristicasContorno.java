package com.example.profilecount;

/**
 * Holder of contour measurements, with radii taken from the centre of mass and from the bounding
 * box centre.
 */
public class CaracteristicasContorno {

	// GLOBAL
	public double perimetro;
	public double radioCM;
	public double radioBB;
	public double dis_CM_CBB;

	// LOCAL
	// Valor del radio de mayores y menores a partir del centro de maso
	public double radioCMMax;
	public double radioCMMin;
	// Valor del radio de mayores y menores a partir del centro del Boundig box
	public double radioBBMax;
	public double radioBBMin;

}
