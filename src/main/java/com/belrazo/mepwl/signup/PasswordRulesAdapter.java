package com.belrazo.mepwl.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The password rules as a checklist: each row shows whether the password checked last meets it.
 */
public class PasswordRulesAdapter extends BaseAdapter {
    private final Context context;
    private final List<PasswordRule> rules = new ArrayList<>();

    public PasswordRulesAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<PasswordRule> rules) {
        this.rules.clear();
        this.rules.addAll(rules);
    }

    /** Checks each rule against the password and redraws the rows; true when all are met. */
    public boolean isPasswordValid(String password) {
        boolean valid = true;
        for (PasswordRule rule : rules) {
            rule.setValid(count(rule, password) >= rule.getValue());
            valid &= rule.isValid();
        }
        notifyDataSetChanged();
        return valid;
    }

    private static int count(PasswordRule rule, String password) {
        switch (rule.getType()) {
            case "character":
                return password.length();
            case "lowercase":
                return matches(password, "[a-z]");
            case "uppercase":
                return matches(password, "[A-Z]");
            case "digit":
                return matches(password, "[0-9]");
            case "special":
                return matches(password, "[" + Pattern.quote(rule.getSpecialCharacters()) + "]");
            default:
                return 0;
        }
    }

    private static int matches(String text, String regex) {
        int n = 0;
        for (java.util.regex.Matcher m = Pattern.compile(regex).matcher(text); m.find(); ) {
            n++;
        }
        return n;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public PasswordRule getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, parent, false);
        PasswordRule rule = rules.get(position);
        TextView text = (TextView) view.findViewById(R.id.password_rule_text);
        text.setText(describe(rule));
        text.setTextColor(context.getResources().getColor(rule.isValid() ? R.color.password_rule_right
                : R.color.transaction_neutral_border));
        ((ImageView) view.findViewById(R.id.password_rule_indicator)).setImageResource(
                rule.isValid() ? R.drawable.pssword_rule_right : R.drawable.password_rule_error);
        return view;
    }

    private String describe(PasswordRule rule) {
        boolean many = rule.getValue() > 1;
        int text;
        switch (rule.getType()) {
            case "lowercase":
                text = many ? R.string.At_least_x_lower_cases : R.string.At_least_x_lower_case;
                break;
            case "uppercase":
                text = many ? R.string.At_least_x_upper_cases : R.string.At_least_x_upper_case;
                break;
            case "digit":
                text = many ? R.string.At_least_x_numeric_characters : R.string.At_least_x_numeric_character;
                break;
            case "special":
                text = many ? R.string.At_least_x_special_characters : R.string.At_least_x_special_character;
                break;
            default:
                text = R.string.Use_x_or_more_characters;
                break;
        }
        return context.getString(text, rule.getValue());
    }
}
