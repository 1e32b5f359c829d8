package com.quavato.nutrition2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout {
    private int maxHeightDp;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }
    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MaxHeightLinearLayout,
                defStyle,
                0
        );
        try {
            // The max height in dp; it defaults to 0 when unset.
            maxHeightDp = a.getInteger(R.styleable.MaxHeightLinearLayout_maxHeightDp,0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A parent's limit at or under the cap stands; otherwise the height is capped AT_MOST, so
        // a 0 maximum measures at zero height.
        int maxHeightPx = dpToPx(maxHeightDp);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightMeasureSpec) <= maxHeightPx) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST));
        }
    }

    public void setMaxHeightDp(int maxValue){
        this.maxHeightDp = maxValue;
        requestLayout();
    }

    private int dpToPx(int densityPixel) {
        // 100 dp at a density of 2 (320 dpi) gives 200 px.
        return Math.round(densityPixel * getResources().getDisplayMetrics().density);
    }
}
