package com.obleno.shadow.javazoom.player;

import com.obleno.shadow.javazoom.decoder.Decoder;
import com.obleno.shadow.javazoom.decoder.JavaLayerException;

/**
 * Output for decoded samples, given as slices of a short array. It is opened with a Decoder, can
 * be flushed and closed, and reports a playback position.
 */
public interface AudioDevice {	
	void open(Decoder decoder) throws JavaLayerException;

	boolean isOpen();
	
	void write(short[] samples, int offs, int len) throws JavaLayerException;
	
	void close();
	
	void flush();	
	
	int getPosition();
}
