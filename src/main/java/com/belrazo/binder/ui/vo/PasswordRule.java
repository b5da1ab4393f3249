package com.belrazo.binder.ui.vo;

/**
 * One rule of the org's password policy (type "character", "lowercase", "uppercase", "digit" or
 * "special") with its required count, and whether the password typed so far meets it.
 */
public class PasswordRule {
    private final String type;
    private final int count;
    private final String specialCharacters;
    private boolean valid;

    public PasswordRule(String type, int count) {
        this(type, count, null);
    }

    /** The count as the policy sends it, a decimal string; none or a malformed one counts 0. */
    public PasswordRule(String type, String count) {
        this(type, count, null);
    }

    public PasswordRule(String type, String count, String specialCharacters) {
        this(type, count == null || !count.trim().matches("-?\\d+") ? 0 : Integer.parseInt(count.trim()), specialCharacters);
    }

    public PasswordRule(String type, int count, String specialCharacters) {
        this.type = type;
        this.count = count;
        this.specialCharacters = specialCharacters;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return count;
    }

    public String getSpecialCharacters() {
        return specialCharacters;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
