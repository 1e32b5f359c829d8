/*
 * Only the two-argument constructor, which XML inflation uses, passes the segmented style
 * attribute. The other constructors leave style selection to RadioButton or to the caller's
 * defStyle.
 */
package com.quavato;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * SegmentedControlButton is a RadioButton styled with segmentedControlButtonStyle by default.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        super(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.segmentedControlButtonStyle);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
