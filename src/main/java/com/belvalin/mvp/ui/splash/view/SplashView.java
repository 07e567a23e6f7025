package com.belvalin.mvp.ui.splash.view;

import com.belvalin.mvp.ui.main.view.MainView2;

/**
 * Interface of a splash view.
 */
public interface SplashView extends MainView2 {

    /**
     * Called once the phone permission request has been handled.
     */
    void proceedToMain();

}
