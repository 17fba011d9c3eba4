/*
 * Supplies fixed minimum flick thresholds: velocity 20 and distance 25.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Flick Gesture Policy thresholds.
 */
public class FlickPolicy {

	public int getVelocityMinThreshold() {
		return 20;
	}

	public int getDistanceMinThreshold() {
		return 25;
	}
}
