/*
 * Holds two public mutable int fields, first and second, both starting at zero.
 */
package com.belvalin.event;

public class SecondIntPair {
	public int first;
	public int second;
}
