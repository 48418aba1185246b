/*
 * Pairs two resource arrays, emoticon drawables and their text codes, matched by index. The pairs
 * are used to fill a six-column picker grid that types a code into an EditText, and to replace
 * codes in a string with image spans for display. Both paths build the images with getImageSpan,
 * so emoticons have the same size wherever they appear.
 */
package com.renbevia.studyspace.controller;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.EmoGridViewAdapter;
import com.renbevia.studyspace.util.CommUtil;

import java.util.List;

public class EmoticonController {
    private static final int GRID_COLUMNS = 6;
    private static EmoticonController sInstance;

    private EmoticonController() {
    }

    public static EmoticonController get() {
        if (sInstance == null) {
            sInstance = new EmoticonController();
        }
        return sInstance;
    }

    public void initEmoticon(Activity activity, RecyclerView emoticon,
                             EditText edtMsg) {
        RecyclerViewController.get().initGridView(activity, emoticon, GRID_COLUMNS);

        // Position i in the ids list must match position i in the codes list, or a tap inserts the
        // wrong code.
        List<Integer> emoIds = CommUtil.getResourceArraysIDs(R.array.common_emo_ids);
        List<String> emoStrs = CommUtil.getResourceArraysStrings(R.array.common_emo_strs);

        EmoGridViewAdapter adapter = new EmoGridViewAdapter(activity, emoIds);
        emoticon.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            int emoId = emoIds.get(position);
            String emoStr = emoStrs.get(position);
            SpannableString spannableString = new SpannableString(emoStr);
            spannableString.setSpan(getImageSpan(emoId), 0, emoStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The inserted text is the code itself, drawn as an image, so the message text still
            // holds the code. It goes in at the selection start.
            edtMsg.getText().insert(edtMsg.getSelectionStart(),
                    spannableString);
        });
    }

    public SpannableString replaceToEmo(String source) {
        if (source == null) {
            // A null source gives a fixed placeholder instead of throwing.
            return new SpannableString("^~^");
        }

        SpannableString res = new SpannableString(source);
        String[] emoStrs = App.get().getResources().getStringArray(R.array.common_emo_strs);

        for (int i = 0; i < emoStrs.length; i++) {
            String emoStr = emoStrs[i];
            // res keeps the original text while source is masked after each match, so indexes in
            // source still line up with res.
            while (source.contains(emoStr)) {
                int start = source.indexOf(emoStr);
                int end = start + emoStr.length();

                // The typed array is opened and recycled for each match, and entry i gives the
                // drawable that pairs with code i.
                TypedArray emoIds = App.get().getResources().obtainTypedArray(R.array.common_emo_ids);
                int emoId = emoIds.getResourceId(i, -1);
                emoIds.recycle();
                ImageSpan imageSpan = getImageSpan(emoId);
                res.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // Mask the matched text with a same-length placeholder so it is not matched again
                String replace = "";
                for (int j = 0; j < emoStr.length() - 2; j++) {
                    replace += "#";
                }

                // The mask has the same length as the code it replaces: a code of n characters
                // becomes "[" plus n-2 '#' plus "]". For example, a 7-character code becomes
                // "[#####]".
                source = source.substring(0, start) + "[" + replace + "]"
                        + source.substring(end);
            }
        }

        return res;
    }

    private ImageSpan getImageSpan(int emoId) {
        Drawable drawable = App.get().getResources().getDrawable(emoId, null);
        // For example, a screen 1080 px wide gives 1080 / 6 / 3 = 60 px square images.
        int imgSize = CommUtil.getDisplayMetrics().widthPixels / GRID_COLUMNS / 3;
        drawable.setBounds(0, 0, imgSize, imgSize);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
