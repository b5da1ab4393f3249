package com.belrazo.cards;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds the card of a transaction from its list view data: a JSON array of entries whose fields
 * become label and value rows. "id" is left out, and "amount_color" colours the entry's amount.
 */
public final class CardsFactory {
    private static final String TAG = "CardsFactory";

    private CardsFactory() {
    }

    /**
     * @param enabled false shows the card greyed out, as for read-only rows
     * @param parent  the view the card goes in, for its layout parameters, or null
     */
    public static View createItemView(Context context, String listView, boolean enabled, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout card = (LinearLayout) inflater.inflate(R.layout.mep_card_item, parent, false);
        if (!TextUtils.isEmpty(listView)) {
            try {
                JSONArray entries = new JSONArray(listView);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    String amountColor = entry.optString("amount_color");
                    for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if ("id".equalsIgnoreCase(key) || "amount_color".equalsIgnoreCase(key)) {
                            continue;
                        }
                        View row = inflater.inflate(R.layout.mep_card_row, card, false);
                        ((TextView) row.findViewById(R.id.tv_card_label)).setText(key);
                        TextView value = row.findViewById(R.id.tv_card_value);
                        value.setText(entry.optString(key));
                        if ("amount".equalsIgnoreCase(key) && !TextUtils.isEmpty(amountColor)) {
                            try {
                                value.setTextColor(Color.parseColor(amountColor));
                            } catch (IllegalArgumentException ignored) {
                                // an unknown colour leaves the amount in the default colour
                            }
                        }
                        card.addView(row);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Malformed list view, {}", listView);
            }
        }
        card.setEnabled(enabled);
        card.setAlpha(enabled ? 1f : 0.5f);
        return card;
    }
}
