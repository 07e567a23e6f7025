/*
 * Holds one mutable int, zero by default or set by the constructor.
 */
package com.belvalin.event;

public class IntBox {
	public int value;

	public IntBox() {
	}

	public IntBox(int value) {
		this.value = value;
	}
}
