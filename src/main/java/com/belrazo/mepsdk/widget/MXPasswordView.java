/*
 * Shows a password field above a list of password rules and re-checks every rule on each text
 * change. setPasswordRuleVos fills the shared passwordRules list from a PasswordPolicy. The inner
 * RuleAdapter draws that same list as rows with a pass or fail color and icon. checkRules updates
 * each rule's valid flag, redraws the rows and reports the overall result to the
 * OnPasswordVerifyListener. Rules must be set before typing for any checking to happen, because
 * checkRules does nothing while the list is empty.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own TextWatcher on the inner EditText; only onTextChanged does any work.
 */
public class MXPasswordView extends FrameLayout implements TextWatcher {
    /**
     * Shared between checkRules, which writes each rule's valid flag, and RuleAdapter, which reads
     * it. The order of the list is the order of the rows.
     */
    private List<PasswordRule> passwordRules = new ArrayList<>();
    private RuleAdapter ruleAdapter;

    private BrandingTextInputLayout inputLayout;
    private EditText passwordInput;
    /**
     * Optional; while it is null, checkRules still updates the rows but reports nothing.
     */
    private OnPasswordVerifyListener verifyListener;

    /**
     * Called once per checkRules run over a non-empty rule list: onPasswordValid when every rule
     * passes, otherwise onPasswordInvalid.
     */
    public interface OnPasswordVerifyListener {
        void onPasswordValid();
        void onPasswordInvalid();
    }

    public MXPasswordView(Context context) {
        super(context);
        init(context);
    }

    public MXPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MXPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnPasswordVerifyListener(OnPasswordVerifyListener listener) {
        this.verifyListener = listener;
    }

    /**
     * Every constructor runs this, so the input, layout and adapter fields are set before any
     * public method can be called. Passing this as the parent attaches the inflated layout
     * directly to the frame.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.password_rule_layout, this);

        inputLayout = (BrandingTextInputLayout) root.findViewById(R.id.textInputLayout);
        passwordInput = (EditText) root.findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(this);
        // Hides the soft keyboard as soon as the field loses focus.
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    KeyboardUtil.hideKeyboard(getContext(), passwordInput);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.password_rule_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shows no rows until setPasswordRuleVos adds rules to the shared list.
        ruleAdapter = new RuleAdapter();
        recyclerView.setAdapter(ruleAdapter);
    }

    public String getPassword() {
        if (passwordInput != null) {
            return passwordInput.getText().toString();
        }
        return "";
    }

    public void setHintText(String hintText) {
        if (inputLayout != null) {
            inputLayout.setHint(hintText);
        }
    }

    /**
     * Rebuilds the rule list in a fixed order: character, lowercase, uppercase, digit, special. A
     * null policy returns early and keeps the previous rules. A rule whose count is zero or less
     * is dropped, so it gets no row and is never checked.
     */
    public void setPasswordRuleVos(PasswordPolicy passwordPolicy) {
        if (passwordPolicy == null) {
            return;
        }
        passwordRules.clear();
        if (passwordPolicy.has("character")) {
            PasswordRule rule = new PasswordRule("character",
                    passwordPolicy.getValue("character"));
            if (rule.getCount() > 0) passwordRules.add(rule);
        }

        if (passwordPolicy.has("lowercase")) {
            String temp = passwordPolicy.getValue("lowercase");
            PasswordRule rule = new PasswordRule("lowercase", temp);
            if (rule.getCount() > 0) passwordRules.add(rule);
        }

        if (passwordPolicy.has("uppercase")) {
            PasswordRule rule = new PasswordRule("uppercase",
                    passwordPolicy.getValue("uppercase"));
            if (rule.getCount() > 0) passwordRules.add(rule);
        }

        if (passwordPolicy.has("digit")) {
            PasswordRule rule = new PasswordRule("digit",
                    passwordPolicy.getValue("digit"));
            if (rule.getCount() > 0) passwordRules.add(rule);
        }

        // The special rule needs both the count key and a non-empty character set; otherwise no
        // special row is added.
        if (passwordPolicy.has("special") && passwordPolicy.has("special_characters")) {
            if (!StringUtils.isEmpty(passwordPolicy.getString("special_characters"))) {
                PasswordRule rule = new PasswordRule("special",
                        passwordPolicy.getValue("special"), passwordPolicy.getString("special_characters"));
                if (rule.getCount() > 0) passwordRules.add(rule);
            }
        }

        // Only the rows are redrawn here; valid flags are not recomputed until checkRules runs,
        // for example on the next text change.
        if (ruleAdapter != null) {
            ruleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit, so the rule rows and the listener follow the text as it is typed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        checkRules(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Does nothing for an empty rule list, not even calling the listener. Each count-based rule
     * uses a lookahead that find() matches when at least n wanted characters occur anywhere in the
     * text. For "aB3a" with a lowercase count of 2, the pattern (?=(?:.*?[a-z]){2}) finds two 'a's
     * and passes, while a count of 3 fails. Patterns are compiled anew on each call.
     */
    public void checkRules(String password) {
        if (passwordRules.size() > 0) {
            int rightSize = 0;
            for (PasswordRule rule : passwordRules) {
                // Compares plain length: with a count of 8, "abc12345" (8 chars) passes and
                // "abc1234" fails.
                if (rule.getType().equals("character")) {
                    if (TextUtils.isEmpty(password)) {
                        rule.setValid(false);
                    } else {
                        rule.setValid(password.length() >= rule.getCount());
                    }
                }
                if (rule.getType().equals("lowercase")) {
                    rule.setValid(Pattern.compile("(?=(?:.*?[a-z]){" + rule.getCount() + "})").matcher(password)
                            .find());
                }
                if (rule.getType().equals("uppercase")) {
                    rule.setValid(Pattern.compile("(?=(?:.*?[A-Z]){" + rule.getCount() + "})").matcher(password)
                            .find());
                }
                if (rule.getType().equals("digit")) {
                    rule.setValid(Pattern.compile("(?=(?:.*?\\d){" + rule.getCount() + "})").matcher(password)
                            .find());
                }
                // For example, the set "!-" is escaped to "!\-", giving the class [!\-], which
                // matches a literal '!' or '-' rather than a range.
                if (rule.getType().equals("special")) {
                    String specialCharacters = rule.getSpecialCharacters();
                    // brackets, backslash, caret, hyphen and ampersand would change the character class below
                    if (!TextUtils.isEmpty(specialCharacters)) {
                        specialCharacters = specialCharacters.replace("\\", "\\\\");
                        if (specialCharacters.contains("[")) {
                            specialCharacters = specialCharacters.replace("[", "\\[");
                        }
                        if (specialCharacters.contains("]")) {
                            specialCharacters = specialCharacters.replace("]", "\\]");
                        }
                        specialCharacters = specialCharacters.replace("^", "\\^").replace("-", "\\-")
                                .replace("&", "\\&");
                    }
                    rule.setValid(Pattern
                            .compile("(?=(?:.*?[" + specialCharacters + "]){" + rule.getCount() + "})")
                            .matcher(password).find());
                }

                // rightSize counts passing rules so the listener can be told whether all of them
                // passed.
                if (rule.isValid()) {
                    rightSize += 1;
                }
            }

            // Redraws every row so its color and icon match the new flags.
            if (ruleAdapter != null) {
                ruleAdapter.notifyDataSetChanged();
            }

            if (verifyListener != null) {
                if (rightSize == passwordRules.size()) {
                    verifyListener.onPasswordValid();
                } else {
                    verifyListener.onPasswordInvalid();
                }
            }
        }
    }


    /**
     * Draws passwordRules by reading the list live, so any change to the list must be followed by
     * a notify call, as setPasswordRuleVos and checkRules do.
     */
    private class RuleAdapter extends RecyclerView.Adapter<RuleViewHolder> {

        @Override
        public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RuleViewHolder holder, int position) {
            bindRule(holder, position);
        }

        public RuleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, parent, false);
            return new RuleViewHolder(itemView);
        }

        /**
         * Color and icon follow the rule's valid flag. The label is picked by type, and the plural
         * string is used only when the count is above 1: a count of 1 gives the singular form, a
         * count of 2 the plural. An unknown type leaves the label empty.
         */
        public void bindRule(RuleViewHolder holder, int position) {
            PasswordRule rule = passwordRules.get(position);
            if (rule.isValid()) {
                holder.textView.setTextColor(AppConfig.getColor(R.color.password_rule_right));
                holder.indicatorView.setImageResource(R.drawable.pssword_rule_right);
            } else {
                holder.textView.setTextColor(AppConfig.getColor(R.color.transaction_neutral_border));
                holder.indicatorView.setImageResource(R.drawable.password_rule_error);
            }
            String str = "";
            if (rule.getType().equals("character")) {
                str = AppConfig.getString(R.string.Use_x_or_more_characters, rule.getCount());
            }
            else if (rule.getType().equals("lowercase")) {
                if(rule.getCount() > 1) {
                    str = AppConfig.getString(R.string.At_least_x_lower_cases, rule.getCount());
                } else {
                    str = AppConfig.getString(R.string.At_least_x_lower_case, rule.getCount());
                }
            }
            else if (rule.getType().equals("uppercase")) {
                if(rule.getCount() > 1) {
                    str = AppConfig.getString(R.string.At_least_x_upper_cases, rule.getCount());
                } else {
                    str = AppConfig.getString(R.string.At_least_x_upper_case, rule.getCount());
                }
            }
            else if (rule.getType().equals("digit")) {
                if(rule.getCount() > 1) {
                    str = AppConfig.getString(R.string.At_least_x_numeric_characters, rule.getCount());
                } else {
                    str = AppConfig.getString(R.string.At_least_x_numeric_character, rule.getCount());
                }
            }
            else if (rule.getType().equals("special")) {
                if(rule.getCount() > 1) {
                    str = AppConfig.getString(R.string.At_least_x_special_characters, rule.getCount());
                } else {
                    str = AppConfig.getString(R.string.At_least_x_special_character, rule.getCount());
                }
            }
            holder.textView.setText(str);
        }

        @Override
        public int getItemCount() {
            return passwordRules.size();
        }
    }

    /**
     * Holds the row's icon and label views, looked up once when the row is inflated.
     */
    private class RuleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView indicatorView;

        public RuleViewHolder(View itemView) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.password_rule_indicator);
            textView = (TextView) itemView.findViewById(R.id.password_rule_text);
        }
    }
}
