/*
 * Receives parsed election candidate lists for display.
 */
package com.belvalin.mvp.ui.elections;

import com.simple.mvp.MvpView;

import java.util.List;

public interface ElectionView extends MvpView {
    void showElections(List data);
}
