package com.obleno.shadow.javazoom.decoder;

import java.io.IOException;

/**
 * Readable, optionally seekable byte source; length() can return LENGTH_UNKNOWN (-1) when the size
 * is not known.
 */
public interface Source {
	public static final long LENGTH_UNKNOWN = -1;

	int read(byte[] b, int off, int len) throws IOException;
	boolean willReadBlock();
	boolean isSeekable();
	long length();
	long tell();
	long seek(long where);
}
