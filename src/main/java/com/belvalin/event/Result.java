package com.belvalin.event;

public class Result {
	public int code;

	/**
	 * Builds a Result carrying the given int code.
	 */
	public static Result ofCode(int code) {
		Result result = new Result();
		result.code = code;
		return result;
	}
}
