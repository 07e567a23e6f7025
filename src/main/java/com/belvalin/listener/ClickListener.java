package com.belvalin.listener;

public interface ClickListener {
    /**
     * The meaning of param depends on the caller.
     */
    void onClick(Object param);
}
