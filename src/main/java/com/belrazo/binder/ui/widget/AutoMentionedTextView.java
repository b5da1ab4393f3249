package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * A text field that offers people to mention once "@" is typed, and tells its listener what was
 * typed after the "@".
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onAutoMentioned(CharSequence typed);
    }

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(new MentionTokenizer());
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (listener != null) {
            listener.onAutoMentioned(text);
        }
        super.performFiltering(text, keyCode);
    }

    /** A mention runs from an "@" to the cursor; a picked person is put in as "@Name ". */
    static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int at = TextUtils.lastIndexOf(text, '@', cursor - 1);
            return at < 0 ? cursor : at + 1;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return new SpannableString(text + " ");
        }
    }
}
