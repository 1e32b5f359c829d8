package com.quavato.nutrition2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout {
    private int maxHeightDp;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }
    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MaxHeightLinearLayout,
                0,
                0
        );
        try {
            // Index 0 of the styleable array is the max height in dp; it defaults to 0 when unset.
            maxHeightDp = a.getInteger(0,0);
        } finally {
            a.recycle();
        }
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST cap, so a 0 maximum measures at zero
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dpToPx(maxHeightDp), MeasureSpec.AT_MOST));
    }

    public void setMaxHeightDp(int maxValue){
        this.maxHeightDp = maxValue;
        invalidate();
    }

    private int dpToPx(int densityPixel) {
        // 100 dp with an xdpi of 320 gives 100 * (320 / 160) = 200 px.
        return Math.round(densityPixel * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
