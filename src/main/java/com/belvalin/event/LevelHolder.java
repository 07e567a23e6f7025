/*
 * Carries a single int level, set through its constructor.
 */
package com.belvalin.event;

public class LevelHolder {
	public int level;

	public LevelHolder(int level) {
		this.level = level;
	}
}
