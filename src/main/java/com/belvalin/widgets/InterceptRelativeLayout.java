/*
 * Routes Back presses to a host Activity before the input method sees them: once setHostActivity
 * has been called, a first Back down is tracked and consumed, and the matching uncancelled up
 * calls the activity's onBackPressed. Repeated downs, cancelled ups, other keys, or no host fall
 * through to normal pre-IME dispatch.
 */
package com.belvalin.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

    private Activity hostActivity;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearHostActivity() {
        hostActivity = null;
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.d("SearchLayout", "dispatchKeyEventPreIme(" + event + ")");

        if (hostActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Tracking ties the later up to this down, so an up with no press tracked here
                    // is passed on.
                    state.startTracking(event, this);
                    return true;

                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    hostActivity.onBackPressed();
                    return true;
                }
            }
        }

        // Let parent to handle other things.
        return super.dispatchKeyEventPreIme(event);
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }
}
