package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One filter of the transaction lists: a type code (100 sub category, 101 beneficiary, 102 created
 * date, 103 due date, 104 amount, 105 currency) with a value, a date range or an amount range.
 */
public class ActionFilter implements Serializable {
    private final int type;
    private String value;
    private long fromDate = -1;
    private long toDate = -1;
    private String minAmount = "";
    private String maxAmount = "";
    private final ArrayList<String> subCategories = new ArrayList<>();

    public ActionFilter(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public ActionFilter(int type, long fromDate, long toDate) {
        this.type = type;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * An amount range; an empty bound is open.
     */
    public ActionFilter(int type, String minAmount, String maxAmount) {
        this.type = type;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    /**
     * The lower bound, or null when it is open or not a number.
     */
    public Double getMinAmount() {
        return toNumber(minAmount);
    }

    public Double getMaxAmount() {
        return toNumber(maxAmount);
    }

    public String getMinAmountString() {
        return minAmount;
    }

    public String getMaxAmountString() {
        return maxAmount;
    }

    /**
     * The currencies an amount range is in.
     */
    public void addSubCategory(String subCategory) {
        subCategories.add(subCategory);
    }

    public List<String> getSubCategories() {
        return subCategories;
    }

    private static Double toNumber(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return null;
        }
        try {
            return Double.valueOf(amount);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
