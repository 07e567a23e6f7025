/*
 * Draws a filled circle with a gray drop shadow offset down and to the right. A software layer is
 * set because, on many Android versions, hardware rendering does not draw setShadowLayer on
 * shapes.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.lite.R;

public class ShadowView extends View {
    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        paint.setColor(getResources().getColor(R.color.cx));
        final int shadowRadius = 6;
        paint.setShadowLayer(shadowRadius / 2.0f, shadowRadius / 2.0f, shadowRadius / 2.0f, Color.GRAY);
        int w = getMeasuredWidth() / 2;
        // Width alone sets both the center and the radius: each is half the width minus 3. With
        // width 100 the circle sits at (47, 47) with radius 47, which leaves 3 pixels for the
        // shadow offset.
        canvas.drawCircle(w - shadowRadius * 1.0f / 2, w - shadowRadius * 1.0f / 2, w - shadowRadius * 1.0f / 2, paint);
    }
}
