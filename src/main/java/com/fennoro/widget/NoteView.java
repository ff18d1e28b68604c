/*
 * Text view that shows a count as red circle badge text; setCount stores the number and onDraw
 * turns it into the circle plus its label.
 */
package com.fennoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoteView extends TextView {

    Paint paint = new Paint();
    int count;

    public NoteView(Context c, AttributeSet a) {
        super(c, a);
        paint.setAntiAlias(true);
        count = 0;
    }

    @Override
    public void onDraw(Canvas c) {
        String s = "";
        if (count > 0){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffd51225);
            c.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            // Counts up to 98 show as digits; 99 or more show "99+", and zero or negative counts
            // clear the text and draw no circle.
            s = count < 99 ? count + "" : "99+";
        }
        setText(s);
        super.onDraw(c);
    }

    public void setCount(int n){
        count = n;
        invalidate();
    }
}
