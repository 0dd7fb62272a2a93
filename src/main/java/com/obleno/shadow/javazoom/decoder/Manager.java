package com.obleno.shadow.javazoom.decoder;

/**
 * Every method body is empty, so adding or removing controls stores nothing.
 */
public class Manager {
	public Manager(){

	}
	public void addControl(Control control) {
	}
	public void removeControl(Control control) {
	}
	public void removeAll() {
	}
}
