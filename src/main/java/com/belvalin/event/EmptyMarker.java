/*
 * Carries no data; only its type can tell it apart.
 */
package com.belvalin.event;

public class EmptyMarker {
}
