package com.renbevia.studyspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

/**
 * Text field with a live "count/limit" label. Lines, limit and hint come from XML attributes.
 */
public class EditTextLimit extends RelativeLayout {
    private EditText mEditText;
    private TextView mLimitTv;
    private int mLines,mLimit;
    private String mHint;

    public EditTextLimit(Context context) {
        super(context);
    }

    public EditTextLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = CommUtil.inflate(R.layout.view_edittext_limit);
        mEditText = view.findViewById(R.id.et);
        mLimitTv = view.findViewById(R.id.limit);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLimit);
        // A missing integer defaults to -1.
        mLines=typedArray.getInteger(R.styleable.EditTextLimit_etl_lines,-1);
        mLimit=typedArray.getInteger(R.styleable.EditTextLimit_etl_limit,-1);
        mHint=typedArray.getString(R.styleable.EditTextLimit_etl_hint);

        // With no limit attribute, the label reads "0/-1".
        mLimitTv.setText("0/"+mLimit);
        mEditText.setLines(mLines);

        if(mHint!=null){
            mEditText.setHint(mHint);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                int length = string.length();

                // Drop characters before the cursor until the text fits the limit (none without
                // the limit attribute, -1)
                while (mLimit >= 0 && length > mLimit) {
                    int selectionStart = mEditText.getSelectionStart();
                    // Editing the Editable here re-enters this watcher, which may trim as well, so
                    // the length is read again; the outer call sets the label last with the final
                    // length. For example, with limit 10, a 12-character paste loses the two
                    // characters before the cursor and shows "10/10".
                    mEditText.getText().delete(selectionStart - 1, selectionStart);
                    length = s.length();
                }

                mLimitTv.setText(length+"/"+mLimit);
            }
        });

        addView(view);
        typedArray.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setLines(int lines) {
        mLines = lines;
        mEditText.setLines(lines);
    }

    /**
     * Only stores the limit and resets the label to "0/limit". Existing text is neither recounted
     * nor trimmed until the next edit.
     */
    public void setLimit(int limit) {
        mLimit = limit;
        mLimitTv.setText("0/" + limit);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
