package com.obleno.shadow.javazoom.decoder;

/**
 * Single operation that decodes one frame or throws DecoderException.
 */
public interface FrameDecoder {
	void decodeFrame() throws DecoderException;
}
