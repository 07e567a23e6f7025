package com.belvalin.widgets.ptr.pulse;

import android.content.Context;
import android.util.AttributeSet;

import com.aspsine.irecyclerview.c.a_2;

/**
 * Load-more footer of the news lists (the IRecyclerView footer: setStatus shows it while older
 * items load and hides it when they arrive).
 */
public class BelvaLinFooter extends a_2 {

    /**
     * Both constructors only pass through to a_2. XML inflation uses the two-argument one.
     */
    public BelvaLinFooter(Context context) {
        super(context);
    }

    public BelvaLinFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
