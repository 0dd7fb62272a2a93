/*
 * Decoder error codes, numbered upward from the DECODER_ERROR base.
 */
package com.obleno.shadow.javazoom.decoder;

public interface DecoderErrors extends JavaLayerErrors {
	static final int UNKNOWN_ERROR = DECODER_ERROR + 0;
	static final int UNSUPPORTED_LAYER = DECODER_ERROR + 1;
	static final int ILLEGAL_SUBBAND_ALLOCATION = DECODER_ERROR + 2;
}
