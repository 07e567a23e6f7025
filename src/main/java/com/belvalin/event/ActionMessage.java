/*
 * Builds message objects only through static factories, each stamping a fixed type code from 1 to
 * 8; only ofBundle and ofData fill the bundle, so the others leave it null.
 */
package com.belvalin.event;

import android.os.Bundle;

public class ActionMessage {
	public int type;
	public Bundle bundle;

	private ActionMessage() {
	}

	public static ActionMessage create() {
		ActionMessage message = new ActionMessage();
		message.type = 1;
		return message;
	}

	public static ActionMessage ofSecond() {
		ActionMessage message = new ActionMessage();
		message.type = 2;
		return message;
	}

	public static ActionMessage ofThird() {
		ActionMessage message = new ActionMessage();
		message.type = 3;
		return message;
	}

	public static ActionMessage ofSeventh() {
		ActionMessage message = new ActionMessage();
		message.type = 7;
		return message;
	}

	public static ActionMessage ofFlag(boolean flag) {
		ActionMessage message = new ActionMessage();
		// true gives type 4 and false gives type 5.
		message.type = flag ? 4 : 5;
		return message;
	}

	public static ActionMessage ofBundle(Bundle bundle) {
		ActionMessage message = new ActionMessage();
		message.type = 6;
		message.bundle = bundle;
		return message;
	}

	public static ActionMessage ofData(String data) {
		ActionMessage message = new ActionMessage();
		message.type = 8;

		// A new Bundle holds the string under the key "data", so receivers read it back with that
		// same key.
		message.bundle = new Bundle();
		message.bundle.putString("data", data);

		return message;
	}
}
