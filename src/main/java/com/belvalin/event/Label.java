package com.belvalin.event;

/**
 * Pairs an int code with a label that starts as an empty string.
 */
public class Label {
	public String label = "";
	public int code;

	public Label(int code) {
		this.code = code;
	}
}
