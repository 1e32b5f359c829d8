/*
 * Draws a text view's text turned a quarter turn. Measurement runs with the width and height specs
 * swapped and the measured result swapped back, so the view takes the rotated footprint. The
 * topDown attribute, false by default, makes text read top to bottom; otherwise it reads bottom to
 * top. onMeasure caches the paint that onDraw recolours, so a measure pass must come before
 * drawing.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    boolean topDown;
    private TextPaint textPaint;

    public VerticalTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.VerticalTextView, 0, 0);
        try {
            topDown = a.getBoolean(R.styleable.VerticalTextView_topDown, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Swap dimensions
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        // Get paint
        textPaint = getPaint();
        final int measuredHeight = getMeasuredHeight(); // original measured dimensions
        final int measuredWidth = getMeasuredWidth();

        // Set dimensions -> swap
        setMeasuredDimension(measuredHeight, measuredWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (topDown) {
            // Moves the origin to the right edge, then rotates clockwise. The else branch moves it
            // to the bottom edge and rotates counter-clockwise, so each rotated layout lands
            // inside the view's bounds.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // The colour is reset on every draw, so it replaces any text colour set elsewhere.
        textPaint.setColor(getContext().getResources().getColor(R.color.colorDarkGray));
        canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
        this.getLayout().draw(canvas);
    }
}
