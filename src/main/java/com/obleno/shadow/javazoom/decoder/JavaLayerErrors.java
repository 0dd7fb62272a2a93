package com.obleno.shadow.javazoom.decoder;

/**
 * Base values that keep bitstream and decoder error codes in separate ranges.
 */
public interface JavaLayerErrors {
	static final int BITSTREAM_ERROR = 0x100;
	static final int DECODER_ERROR = 0x200;
}
