/*
 * Shows an alert dialog fragment whose text and buttons live in its arguments bundle, while the
 * callback object sits in a field. The Builder gathers title, message, button labels and colour
 * into a bundle, then hands a copy of it and the callback to a new fragment. onCreateDialog reads
 * the bundle back, asks the callback for an optional custom view, and sends each button click to
 * whichever callback is found at click time.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.DialogCallback;

/**
 * The app's alert dialog as a fragment, made with its {@link Builder}. Its button clicks and
 * custom view come from its callback: the one given to the builder, else the fragment that showed
 * it (BaseFragment.showDialog), else its activity.
 */
public class CommonDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "mx_dialog_title";
    private static final String KEY_MESSAGE = "mx_dialog_message";
    private static final String KEY_POSITIVE = "mx_dialog_positive";
    private static final String KEY_NEGATIVE = "mx_dialog_negative";
    private static final String KEY_POSITIVE_COLOR = "mx_dialog_positive_color";
    private static final String KEY_POSITIVE_TEXT = "mx_dialog_positive_text";

    /**
     * Set only by the builder; when the system recreates the fragment this field starts null and
     * getCallback falls back to the target fragment or the activity.
     */
    private DialogCallback callback;

    /**
     * Looked up on every use rather than cached, so a click reaches the target fragment or
     * activity present at that moment.
     */
    private DialogCallback getCallback() {
        if (callback != null) {
            return callback;
        }
        if (getTargetFragment() instanceof DialogCallback) {
            return (DialogCallback) getTargetFragment();
        }
        return getActivity() instanceof DialogCallback ? (DialogCallback) getActivity() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment made without the builder has no arguments; an empty bundle makes every key
        // read as absent, 0 or null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = AppConfig.getInstance().getDialogFactory().createBuilder(getActivity());
        builder.setTitle(args.getCharSequence(KEY_TITLE));
        DialogCallback cb = getCallback();
        // A callback that returns null from getView, or no callback at all, gives a dialog with no
        // custom view.
        View view = cb != null ? cb.getView(this) : null;
        if (view != null) {
            builder.setView(view);
        }
        builder.setMessage(args.getCharSequence(KEY_MESSAGE));
        // A positive button appears when a label resource or a text was given; the resource wins
        // when both are set, so setPositiveButton(id, cb) followed by setPositiveButtonText("OK",
        // cb) still shows the resource's string.
        if (args.getInt(KEY_POSITIVE) != 0 || args.containsKey(KEY_POSITIVE_TEXT)) {
            builder.setPositiveButton(args.getInt(KEY_POSITIVE) != 0 ? getString(args.getInt(KEY_POSITIVE))
                    : args.getCharSequence(KEY_POSITIVE_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogCallback c = getCallback();
                    if (c != null) {
                        c.onClickPositive(CommonDialogFragment.this);
                    }
                }
            });
        }
        // The negative button has only a resource form; an id of 0, which a missing key also reads
        // as, means no button.
        if (args.getInt(KEY_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(KEY_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogCallback c = getCallback();
                    if (c != null) {
                        c.onClickNegative(CommonDialogFragment.this);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // A colour of 0 counts as not set, so fully transparent black cannot be chosen.
        final int color = args.getInt(KEY_POSITIVE_COLOR);
        if (color != 0) {
            // The dialog's buttons exist only once it is shown, so the recolouring waits for the
            // show listener instead of running right after create.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                }
            });
        }
        return dialog;
    }

    /**
     * Collects the dialog's title, message, buttons, callback and arguments.
     */
    public static class Builder {

        private final Context context;
        private final Bundle args = new Bundle();
        private DialogCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // Resolved now with the builder's context, so the bundle holds text rather than a
            // resource id.
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(KEY_TITLE, title);
            return this;
        }

        /**
         * Same as {@link #setTitle(CharSequence)}.
         */
        public Builder title(CharSequence title) {
            return setTitle(title);
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        /**
         * Same as {@link #setMessage(int)}.
         */
        public Builder setMessageResId(int resId) {
            return setMessage(resId);
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(KEY_MESSAGE, message);
            return this;
        }

        /**
         * Same as {@link #setMessage(CharSequence)}.
         */
        public Builder message(CharSequence message) {
            return setMessage(message);
        }

        public Builder setPositiveButton(int textResId, DialogCallback callback) {
            args.putInt(KEY_POSITIVE, textResId);
            // Every button setter goes through setCallback, so the last non-null callback passed
            // to any of them handles both buttons and the custom view.
            return setCallback(callback);
        }

        /**
         * As {@link #setPositiveButton(int, DialogCallback)}, with the button's text as given.
         */
        public Builder setPositiveButtonText(CharSequence text, DialogCallback callback) {
            args.putCharSequence(KEY_POSITIVE_TEXT, text);
            return setCallback(callback);
        }

        /**
         * As {@link #setPositiveButton(int, DialogCallback)}, with the button's text colour.
         */
        public Builder setPositiveButton(int textResId, DialogCallback callback, int color) {
            // This is a colour value applied straight to setTextColor, not a colour resource id.
            args.putInt(KEY_POSITIVE_COLOR, color);
            return setPositiveButton(textResId, callback);
        }

        /**
         * Same as {@link #setPositiveButton(int, DialogCallback)}.
         */
        public Builder positiveButton(int textResId, DialogCallback callback) {
            return setPositiveButton(textResId, callback);
        }

        public Builder setNegativeButton(int textResId, DialogCallback callback) {
            args.putInt(KEY_NEGATIVE, textResId);
            return setCallback(callback);
        }

        /**
         * Same as {@link #setNegativeButton(int, DialogCallback)}.
         */
        public Builder negativeButton(int textResId, DialogCallback callback) {
            return setNegativeButton(textResId, callback);
        }

        /**
         * The callback of the dialog's clicks and custom view; null keeps the one given before.
         */
        public Builder setCallback(DialogCallback callback) {
            // Ignoring null lets a caller pass null for a second button without losing the
            // callback given for the first.
            if (callback != null) {
                this.callback = callback;
            }
            return this;
        }

        /**
         * Same as {@link #setCallback(DialogCallback)}.
         */
        public Builder setListener(DialogCallback callback) {
            return setCallback(callback);
        }

        /**
         * Arguments the dialog hands back through getArguments().
         */
        public Builder setArguments(Bundle arguments) {
            // Merged into the same bundle as the title, message and button keys, so a key of the
            // same name replaces the value set before it; the order of calls decides which one
            // wins.
            args.putAll(arguments);
            return this;
        }

        public CommonDialogFragment build() {
            CommonDialogFragment dialog = new CommonDialogFragment();
            // A copy, so later calls on a reused builder do not change this fragment's arguments.
            dialog.setArguments(new Bundle(args));
            // Assigned directly rather than through the arguments, so it is not kept when the
            // fragment is recreated.
            dialog.callback = callback;
            return dialog;
        }

        /**
         * Same as {@link #build()}.
         */
        public CommonDialogFragment create() {
            return build();
        }

        /**
         * Builds the dialog and shows it over the builder's activity.
         */
        public CommonDialogFragment show() {
            CommonDialogFragment dialog = build();
            // The builder's context must be a FragmentActivity, or the cast throws
            // ClassCastException; the fragment is added without a tag.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
            return dialog;
        }
    }
}
