/*
 * Holds one mutable String, null until assigned.
 */
package com.belvalin.event;

public class StringHolder {
	public String value;
}
