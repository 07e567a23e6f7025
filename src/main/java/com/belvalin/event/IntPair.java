/*
 * Holds two mutable int fields, both zero until assigned.
 */
package com.belvalin.event;

public class IntPair {
	public int first;
	public int second;
}
