// Stand-in for OpenCV's Android loader callback, which exists only on devices.
package org.opencv.android;

public interface LoaderCallbackInterface {

	/**
	 * Only two of OpenCV's status codes.
	 */
	int SUCCESS = 0;
	int INIT_FAILED = 255;

	void onManagerConnected(int status);

	void onPackageInstall(int operation, InstallCallbackInterface callback);
}
