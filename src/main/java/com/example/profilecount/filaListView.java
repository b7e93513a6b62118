/*
 * Plain holder for the four text values of one list row.
 */
package com.example.profilecount;

public class filaListView {
	String referencia;
	String barras;
	String largo;
	String acabado;

	public filaListView(){
		
	}
	
	
}
