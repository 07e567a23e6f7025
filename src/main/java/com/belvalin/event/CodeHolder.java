/*
 * Carries a single int code, set through its constructor.
 */
package com.belvalin.event;

public class CodeHolder {
	public int code;

	public CodeHolder(int code) {
		this.code = code;
	}
}
