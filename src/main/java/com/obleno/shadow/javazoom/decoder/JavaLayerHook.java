package com.obleno.shadow.javazoom.decoder;

import java.io.InputStream;

/**
 * Callback that maps a resource name to an input stream.
 */
public interface JavaLayerHook {
	InputStream getResourceAsStream(String resourceName);
}
