// Stand-in for OpenCV's Android loader, which exists only on devices (OpenCV Manager).
// Loads the native library of the real package nu.pattern:opencv into the app's class loader
// and answers the callback with the result.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

	public static final String OPENCV_VERSION_2_4_9 = "2.4.9";

	public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
		int estado;
		try {
			nu.pattern.OpenCV.loadLocally();
			estado = LoaderCallbackInterface.SUCCESS;
		} catch (Throwable t) {
			// no hay biblioteca nativa para esta maquina (solo Linux x86_64)
			estado = LoaderCallbackInterface.INIT_FAILED;
		}
		// Answers before returning, unlike OpenCV's asynchronous callback.
		callback.onManagerConnected(estado);
		return estado == LoaderCallbackInterface.SUCCESS;
	}
}
