package com.obleno.shadow.javazoom.player;

/**
 * getPosition always returns 0; everything else comes from AudioDeviceBase.
 */
public class NullAudioDevice extends AudioDeviceBase {
	public int getPosition() {
		return 0;
	}
}
