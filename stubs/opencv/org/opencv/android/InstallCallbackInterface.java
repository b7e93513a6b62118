// Stand-in for OpenCV's Android install callback, which exists only on devices.
// Nothing in the app calls a member of it.
package org.opencv.android;

/**
 * Empty here; OpenCV's declares install and cancel.
 */
public interface InstallCallbackInterface {
}
