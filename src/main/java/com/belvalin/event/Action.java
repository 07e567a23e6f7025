/*
 * Built only through factories: createDefault gives kind 2 with null text, and createWithText
 * gives kind 1 carrying the given text.
 */
package com.belvalin.event;

public class Action {
	public int kind;
	public String text;

	private Action() {
	}

	public static Action createDefault() {
		Action action = new Action();
		action.kind = 2;
		return action;
	}

	public static Action createWithText(String text) {
		Action action = new Action();
		action.kind = 1;
		action.text = text;
		return action;
	}
}
