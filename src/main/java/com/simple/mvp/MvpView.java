package com.simple.mvp;

/**
 * The view side of a presenter: a screen, fragment or dialog that a presenter drives.
 */
public interface MvpView {
}
