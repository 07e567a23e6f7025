/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvalin.api.parse;

public class PlaceholderParser {
}
