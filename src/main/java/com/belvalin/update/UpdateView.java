/*
 * View contract that UpdatePresenter casts to when offering a newer version.
 */
package com.belvalin.update;

import com.belvalin.beans.AppInfo;
import com.simple.mvp.MvpView;

public interface UpdateView extends MvpView {
   void showUpdatePopup(AppInfo info);
}
