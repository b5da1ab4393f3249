/*
 * A numeric text field inside a frame layout collects the mailed code, capped at CODE_LENGTH
 * digits. A text watcher hands the code to the registered listener whenever the text reaches full
 * length. clearCode empties the field for another try, and setEnabled passes its state down to the
 * field.
 */
package com.belrazo.mepwl.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Entry of the six-digit code mailed to the user; the listener gets the code once all its
 * digits are typed.
 */
public class MXVerifyCodeView extends FrameLayout {
    public static final int CODE_LENGTH = 6;

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }

    private final EditText codeInput;
    private OnCodeFinishListener listener;

    public MXVerifyCodeView(Context context) {
        this(context, null);
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeInput = new EditText(context);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input past six digits, so the watcher's equality check is the
        // only full-length case.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setLetterSpacing(0.5f);
        codeInput.setTextSize(24);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit that leaves six digits, so deleting and retyping the
                // last digit fires it again. With no listener set, a full code is dropped.
                if (s.length() == CODE_LENGTH && listener != null) {
                    listener.onCodeFinish(s.toString());
                }
            }
        });
        addView(codeInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    public void clearCode() {
        // The watcher then sees length zero, so clearing never fires the listener.
        codeInput.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the frame alone does not reach its child, so the field is disabled too and
        // stops taking input.
        codeInput.setEnabled(enabled);
    }
}
