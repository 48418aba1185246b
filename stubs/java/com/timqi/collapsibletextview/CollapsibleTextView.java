// Stand-in for the CollapsibleTextView library (not served): a TextView that shows a text longer than collapsedLines
// cut to those lines followed by "…" and the collapsedText suffix; tapping the suffix (or, when suffixTrigger is
// false, the whole view) expands it to the full text followed by the expandedText suffix, and back.
package com.timqi.collapsibletextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CollapsibleTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    private final int mCollapsedLines;
    private final String mCollapsedText;
    private final String mExpandedText;
    private final int mSuffixColor;
    private final boolean mSuffixTrigger;
    private String mFullString;
    private boolean mExpanded;
    private int mTextWidth;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // R.java's ids carry the library build's attr type (0x04); aapt 1 gives attributes type 0x01
        // (res/values/public.xml keeps their entries).
        int[] styleable = R.styleable.CollapsibleTextView.clone();
        for (int i = 0; i < styleable.length; i++) {
            styleable[i] = styleable[i] & 0xff00ffff | 0x00010000;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        mCollapsedLines = a.getInt(R.styleable.CollapsibleTextView_collapsedLines, 1);
        String collapsedText = a.getString(R.styleable.CollapsibleTextView_collapsedText);
        mCollapsedText = collapsedText != null ? collapsedText : " Show All";
        String expandedText = a.getString(R.styleable.CollapsibleTextView_expandedText);
        mExpandedText = expandedText != null ? expandedText : " Hide";
        mSuffixColor = a.getColor(R.styleable.CollapsibleTextView_suffixColor, Color.BLUE);
        mSuffixTrigger = a.getBoolean(R.styleable.CollapsibleTextView_suffixTrigger, false);
        a.recycle();
        if (mSuffixTrigger) {
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setOnClickListener(v -> toggle());
        }
    }

    public void setFullString(String fullString) {
        mFullString = fullString;
        mExpanded = false;
        applyState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width != mTextWidth) {
            mTextWidth = width;
            applyState();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void toggle() {
        mExpanded = !mExpanded;
        applyState();
    }

    /**
     * Shows the full text when it fits in collapsedLines (or the width is not known yet);
     * otherwise the collapsed or expanded form with its suffix.
     */
    private void applyState() {
        if (mFullString == null) {
            return;
        }
        if (mTextWidth <= 0 || lineCount(mFullString) <= mCollapsedLines) {
            setText(mFullString);
            return;
        }
        SpannableStringBuilder text;
        String suffix;
        if (mExpanded) {
            text = new SpannableStringBuilder(mFullString);
            suffix = mExpandedText;
        } else {
            suffix = mCollapsedText;
            StaticLayout layout = layout(mFullString);
            int end = layout.getLineEnd(mCollapsedLines - 1);
            while (end > 0 && lineCount(mFullString.substring(0, end) + ELLIPSIS + suffix) > mCollapsedLines) {
                end--;
            }
            text = new SpannableStringBuilder(mFullString.substring(0, end)).append(ELLIPSIS);
        }
        int start = text.length();
        text.append(suffix);
        text.setSpan(new ForegroundColorSpan(mSuffixColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mSuffixTrigger) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    toggle();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(mSuffixColor);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    private int lineCount(String text) {
        return layout(text).getLineCount();
    }

    private StaticLayout layout(String text) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), mTextWidth).build();
    }
}
