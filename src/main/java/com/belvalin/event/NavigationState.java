/*
 * Mutable holder for navigation result data; the three-argument constructor fixes type at 5, while
 * the no-argument one leaves every field at its default.
 */
package com.belvalin.event;

import android.content.Intent;

public class NavigationState {
	public int type;
	public int requestCode;
	public int flags;
	public int resultCode;
	public Intent intent;

	public String title;
	public String subtitle;

	public NavigationState() {
	}

	public NavigationState(int resultCode, int flags, Intent intent) {
		this.type = 5;
		this.resultCode = resultCode;
		this.flags = flags;
		this.intent = intent;
	}
}
