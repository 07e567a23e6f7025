/*
 * Holds a text label with an on/off flag.
 */
package com.belvalin.beans;

public class ToggleOption {

    public String label;
    public boolean enabled;

}
