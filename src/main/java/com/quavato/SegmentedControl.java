/*
 * Lays out radio buttons as equal segments. The group gets a segmented background when it is
 * constructed. Child layout params, whether inflated or default, pass through one adjustment that
 * stretches children evenly across a horizontal row.
 */
package com.quavato;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class SegmentedControl extends RadioGroup {

    public SegmentedControl(Context context) {
        super(context);
        init();
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.segmented_control_bg);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return adjustLayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return adjustLayoutParams((LayoutParams) super.generateDefaultLayoutParams());
    }

    private LayoutParams adjustLayoutParams(LayoutParams params) {
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            // Zero width plus weight 1 splits the row evenly; for example, three children in a
            // 300px row get 100px each. A vertical group keeps its params unchanged.
            params.width = 0;
            params.weight = 1;
        }
        return params;
    }

}
