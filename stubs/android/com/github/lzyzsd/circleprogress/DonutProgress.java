/*
 * Stand-in for CircleProgress's DonutProgress (com.github.lzyzsd:circleprogress). The registries
 * serve only 1.1.0, which lacks setDonut_progress(String). Written from the app's calls only: it
 * shows the percentage it is given as text, without the ring.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DonutProgress extends TextView {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** percent is a whole number as text, e.g. "70", shown as "70%". */
    public void setDonut_progress(String percent) {
        setText(Integer.parseInt(percent) + "%");
    }
}
