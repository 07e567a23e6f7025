/*
 * A View subclass with only the code and XML constructors; it adds no drawing or measuring of its
 * own.
 */
package com.belvalin.utils.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
