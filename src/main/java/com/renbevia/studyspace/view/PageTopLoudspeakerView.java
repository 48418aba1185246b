/*
 * Inflates a banner line and sets its text once from an XML attribute; no method changes that text
 * later.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

public class PageTopLoudspeakerView extends RelativeLayout {
    public PageTopLoudspeakerView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the banner; the single-argument constructor leaves the layout
     * empty.
     */
    public PageTopLoudspeakerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = CommUtil.inflate(R.layout.view_page_top_loudspeaker);
        TextView loudSpeakerTv = view.findViewById(R.id.loudspeaker);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageTopLoudspeakerView);
        // It is null when absent, which leaves the text view blank.
        String value = typedArray.getString(R.styleable.PageTopLoudspeakerView_loudspeaker_text);
        loudSpeakerTv.setText(value);

        // The banner is added as a child, and the TypedArray is recycled only after its text has
        // been read and applied.
        addView(view);
        typedArray.recycle();
    }
}
