// Stand-in for Facebook Audience Network com.facebook.ads.AdChoicesView (not served): plain
// stand-in, a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Both arguments are ignored; the SDK's view opens the ad's AdChoices page when clicked.
        super(context);
        setText("AdChoices");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
    }
}
