/*
 * Holds a root view and looks up children by id, throwing NullPointerException with a message when
 * the root is null. Callers cast the returned Object.
 */
package com.belvalin.utils.helper;

import android.view.View;

public final class ViewFinder {

    public View rootView;

    public ViewFinder(View view) {
        rootView = view;
    }

    public Object findView(int id) {
        if (rootView == null) {
            throw new NullPointerException("在 " + getClass().getName() +
                    " 实例中 mRootView 为空!!!! ");
        }
        return rootView.findViewById(id);
    }

}
