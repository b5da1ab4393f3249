package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.common.framework.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * The date picker of a to-do's dates. Opened on a date already set (argument
 * "showCustomButton"), it also offers to remove that date, which its dismiss listener hears.
 */
public class FlowDatePickerDialog extends DatePickerDialog {

    /** Hears that the user removed the date of the picker shown under this tag. */
    public interface DismissListener {
        void onDialogDismissed(String tag, View view);
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = super.onCreateView(inflater, container, state);
        View cancel = view.findViewById(R.id.mdtp_cancel);
        if (getArguments() != null && getArguments().getBoolean("showCustomButton") && cancel != null) {
            Button remove = new Button(view.getContext(), null, android.R.attr.borderlessButtonStyle);
            remove.setId(R.id.btn_remove_date);
            remove.setText(R.string.Remove);
            remove.setOnClickListener(v -> {
                if (dismissListener != null) {
                    dismissListener.onDialogDismissed(getTag(), v);
                }
                dismiss();
            });
            ((ViewGroup) cancel.getParent()).addView(remove, 0);
        }
        return view;
    }
}
