package com.obleno.shadow.javazoom.decoder;

/**
 * Unchecked Error with only a no-argument constructor and no message.
 */
public class JavaLayerError extends Error {
	public JavaLayerError() {
		super();
	}
}
