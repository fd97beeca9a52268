/*
 * TextView that takes its typeface from the fontType XML attribute, which it uses as an index into
 * FontManager's icon fonts. Only the constructors that receive AttributeSet apply it; the
 * code-only constructor keeps the default typeface.
 */
package com.soldanor.hogwarts.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldanor.hogwarts.R;

public class FAIconTextView extends AppCompatTextView {

    public FAIconTextView(Context context) {
        super(context);
    }

    public FAIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public FAIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        int fontIndex = getFont(context, attrs);
        Typeface typeface = FontManager.getTypeface(fontIndex, context);
        // When FontManager returns null after a failed load, setTypeface(null) falls back to the
        // default typeface.
        setTypeface(typeface);
    }

    private int getFont(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FAIconTextView);
        // When the attribute is absent, fontType is 0, the first font in FontManager's list.
        int fontIndex = typedArray.getInt(R.styleable.FAIconTextView_fontType, 0);
        return fontIndex;
    }
}
