/*
 * Holds a mutable int count that starts at zero; no methods change it.
 */
package com.belvalin.event;

public class Counter {
	public int count;
}
