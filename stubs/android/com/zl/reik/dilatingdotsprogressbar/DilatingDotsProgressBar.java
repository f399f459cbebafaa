// Stand-in for the DilatingDotsProgressBar view, which is not served: three still dots, hidden
// until showNow.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three circles at a quarter, half and three quarters of the width, each with a radius of a
 * quarter of the height, and starts invisible until showNow is called.
 */
public class DilatingDotsProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E5AA8);
        setVisibility(INVISIBLE);
    }

    public void showNow() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(getWidth() * i / 4f, getHeight() / 2f, getHeight() / 4f, paint);
        }
    }
}
