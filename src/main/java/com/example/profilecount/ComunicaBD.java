/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.profilecount;

public class ComunicaBD {

}
