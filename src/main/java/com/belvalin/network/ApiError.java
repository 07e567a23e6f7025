/*
 * Plain error value: code defaults to 0 and strings to empty; of fills code and message and leaves
 * info empty.
 */
package com.belvalin.network;

public class ApiError {
    public int code = 0;
    public String message = "";
    public String info = "";

    public ApiError() {}

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApiError of(int code, String message) {
        return new ApiError(code, message);
    }
}
