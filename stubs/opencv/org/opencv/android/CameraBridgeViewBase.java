// Stand-in for OpenCV's Android camera view, which exists only on devices: a plain view. There is
// no camera here, so it never starts and delivers no frames.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

public class CameraBridgeViewBase extends View {

	public interface CvCameraViewFrame {
	}

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops the listener; OpenCV's view calls it per frame.
	 */
	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
	}

	public void setCameraIndex(int cameraIndex) {
	}

	public void disableView() {
	}
}
