/*
 * Screen on which the user builds a transaction filter. It restores earlier choices from a
 * serialized list of ActionFilter items in the arguments. Types, beneficiaries and currencies are
 * picked in an outside selector opened through FilterListener, and its results come back through
 * onSelectionResult keyed by request codes 201 to 203. Created and due date ranges come from a
 * date picker dialog, and amounts are typed into two fields that open only once a currency is
 * chosen. Each update*Text method refreshes one summary label and its flag and ends in
 * updateResetButton, and buildFilterItems turns the state back into ActionFilter items.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class TransactionFilterFragment extends BaseFragment<TransactionFilterContract.TransactionFilterPresenter> implements View.OnClickListener, TransactionFilterContract.TransactionFilterView {

    public static final String TAG = "TransactionFilterFragment";

    private TextView typeText;
    private View amountSelectLayout;
    private TextView beneficiariesText;
    private TextView currencyText;
    private TextView dateCreatedText;
    private TextView dueDateText;
    private TextView amountText;
    private TextView resetText;
    private BrandingTextInputEditText minAmountInput;
    private BrandingTextInputEditText maxAmountInput;
    private BrandingTextInputLayout minAmountLayout;
    private BrandingTextInputLayout maxAmountLayout;

    /**
     * The option lists come from the presenter setters and are passed to the selector as arg_data.
     * The selected lists stay null until something is chosen, and null and empty both mean no
     * selection.
     */
    private List<String> typeOptions;
    private List<String> selectedTypes;
    /**
     * updateResetButton counts the six *Selected flags. Each flag is set by its update*Text or
     * updateAmountText method, not by the pick itself.
     */
    private boolean typesSelected = false;

    private List<String> beneficiaryOptions;
    private List<String> selectedBeneficiaries;
    private boolean beneficiariesSelected = false;

    private List<String> currencyOptions;
    private List<String> selectedCurrencies;

    /**
     * A date bound of 0 means unset, whereas TransactionFilter uses -1. A range counts only when
     * both of its ends are non-zero.
     */
    private long createdFrom = 0;
    private long createdTo = 0;
    private boolean dueDateSelected = false;
    private long dueFrom = 0;
    private long dueTo = 0;
    private boolean amountSelected = false;
    private boolean dateCreatedSelected = false;
    private boolean currencySelected = false;
    /**
     * Raw text of the two amount fields, copied in by updateAmountText and parsed only in
     * buildFilterItems.
     */
    private String minAmountValue = "";
    private String maxAmountValue = "";
    private List<String> tempTypes = new ArrayList<>();
    private List<String> tempBeneficiaries = new ArrayList<>();
    private TextWatcher amountWatcher;
    private TextView errorText;
    /**
     * Opens the selector for types, beneficiaries and currencies. While it is null, clicks on
     * those rows do nothing.
     */
    private FilterListener listener = null;

    public interface FilterListener {
        void openSelector(Bundle args);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        boolean isClosed = false;
        if (getArguments() != null && getArguments().containsKey("arg_closed")) {
            isClosed = getArguments().getBoolean("arg_closed");
        }
        // Added to both amount fields by showAmountInput and removed by clearAmountInput, so the
        // amount summary follows typing only while the amount section is in use.
        amountWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmountText();
            }
        };
        // The presenter is created here but attached only at the end of onViewCreated, after the
        // arguments are applied.
        presenter = new TransactionFilterPresenterImpl();
        presenter.setClosed(isClosed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_filter, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                setHasOptionsMenu(true);
            }
        }
        resetText = view.findViewById(R.id.tv_reset);
        resetText.setOnClickListener(this);
        // Starts disabled. updateResetButton enables it once any flag is set.
        resetText.setEnabled(false);

        typeText = view.findViewById(R.id.tv_types);
        view.findViewById(R.id.layout_trans_type).setOnClickListener(this);

        beneficiariesText = view.findViewById(R.id.tv_beneficiarys);
        view.findViewById(R.id.layout_beneficiarys).setOnClickListener(this);

        view.findViewById(R.id.layout_currency).setOnClickListener(this);
        currencyText = view.findViewById(R.id.tv_currency);

        view.findViewById(R.id.layout_date_created).setOnClickListener(this);
        dateCreatedText = view.findViewById(R.id.tv_date_created);

        view.findViewById(R.id.layout_due_date).setOnClickListener(this);
        dueDateText = view.findViewById(R.id.tv_due_date);

        view.findViewById(R.id.layout_amount).setOnClickListener(this);
        amountText = view.findViewById(R.id.tv_amount);

        amountSelectLayout = view.findViewById(R.id.layout_amount_select);

        errorText = view.findViewById(R.id.tv_error);
        minAmountLayout = view.findViewById(R.id.text_input_layout_min);
        minAmountInput = view.findViewById(R.id.edit_amount_min);
        // Both amount fields re-check the range on focus and on every edit, separately from
        // amountWatcher.
        minAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(minAmountInput, minAmountLayout);
                }
            }
        });
        minAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(minAmountInput, minAmountLayout);
            }
        });

        maxAmountLayout = view.findViewById(R.id.text_input_layout_max);
        maxAmountInput = view.findViewById(R.id.edit_amount_max);
        maxAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(maxAmountInput, maxAmountLayout);
                }
            }
        });
        maxAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(maxAmountInput, maxAmountLayout);
            }
        });
        // Must run after every view above is bound, because the label updates and setText calls
        // use those views. attachView follows it.
        applyArguments();
        presenter.attachView(this);
    }

    /**
     * Rebuilds the selections from type-coded ActionFilter items: types 100, 101 and 105 append to
     * their lists, 102 and 103 set date pairs, and 104 sets the amount text. It then refreshes
     * every label. With no argument, or an empty list, nothing changes.
     */
    public void applyArguments() {
        if (getArguments() != null && getArguments().containsKey("arg_transaction_filter")) {
            // The cast is unchecked, so a list holding other element types fails only when an
            // element is read in the loop.
            final List<ActionFilter> filters = (List<ActionFilter>) getArguments().getSerializable("arg_transaction_filter");
            if (filters != null && !filters.isEmpty()) {
                // 100 sub category, 101 beneficiary, 105 currency, 102 created date, 103 due date, 104 amount
                for (ActionFilter filter : filters) {
                    if (filter.getType() == 100) {
                        // Lists are created on first use, so a kind with no item keeps a null
                        // selection and reads as All.
                        if (selectedTypes == null) {
                            selectedTypes = new ArrayList<>();
                        }
                        selectedTypes.add(filter.getValue());
                    } else if (filter.getType() == 101) {
                        if (selectedBeneficiaries == null) {
                            selectedBeneficiaries = new ArrayList<>();
                        }
                        selectedBeneficiaries.add(filter.getValue());
                    } else if (filter.getType() == 105) {
                        if (selectedCurrencies == null) {
                            selectedCurrencies = new ArrayList<>();
                        }
                        selectedCurrencies.add(filter.getValue());
                    } else if (filter.getType() == 102) {
                        createdFrom = filter.getFromDate();
                        createdTo = filter.getToDate();
                    } else if (filter.getType() == 103) {
                        dueFrom = filter.getFromDate();
                        dueTo = filter.getToDate();
                    } else if (filter.getType() == 104) {
                        minAmountValue = filter.getMinAmountString();
                        maxAmountValue = filter.getMaxAmountString();
                    }
                }
                updateTypeText();
                updateBeneficiaryText();
                // When no currency was restored, updateCurrencyText runs updateAmountText on the
                // still-empty inputs, which clears minAmountValue and maxAmountValue. The amount
                // check below therefore passes only when a currency was restored as well.
                updateCurrencyText();
                updateDateCreatedText();
                updateDueDateText();
                if (!TextUtils.isEmpty(minAmountValue) || !TextUtils.isEmpty(maxAmountValue)) {
                    // Each setText fires that field's validation watcher. On the first run
                    // amountWatcher is not attached yet, so showAmountInput recomputes the summary
                    // itself.
                    minAmountInput.setText(minAmountValue);
                    maxAmountInput.setText(maxAmountValue);
                    showAmountInput();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before super, so this screen shows none of the items already in the
        // menu it is given.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Emits items in a fixed order: types (100), beneficiaries (101), created range (102), due
     * range (103), amount (104), then currencies (105). For example, types A and B, currency USD,
     * min "10" and an empty max give 100 A, 100 B, a 104 item carrying USD, and 105 USD. With
     * nothing selected the list is empty.
     */
    public ArrayList<ActionFilter> buildFilterItems() {
        ArrayList<ActionFilter> items = new ArrayList<>();
        if (selectedTypes != null) {
            for (String type : selectedTypes) {
                items.add(new ActionFilter(100, type));
            }
        }
        if (selectedBeneficiaries != null) {
            for (String beneficiary : selectedBeneficiaries) {
                items.add(new ActionFilter(101, beneficiary));
            }
        }
        // Both ends must be non-zero, matching the date picker listener, which resets both to 0
        // when fewer than two dates are picked.
        if (createdFrom != 0 && createdTo != 0) {
            items.add(new ActionFilter(102, createdFrom, createdTo));
        }
        if (dueFrom != 0 && dueTo != 0) {
            items.add(new ActionFilter(103, dueFrom, dueTo));
        }
        // The amount filter is kept when exactly one bound is set, or when both are set, are numbers
        // and min ≤ max. For example, min "10" with max "5" drops it, and min "10"
        // with max "" keeps it.
        if ((NumberUtils.isParsable(minAmountValue) && NumberUtils.isParsable(maxAmountValue) && Double.valueOf(minAmountValue) <= Double.valueOf(maxAmountValue)) || (!TextUtils.isEmpty(minAmountValue) && TextUtils.isEmpty(maxAmountValue)) || (TextUtils.isEmpty(minAmountValue) && !TextUtils.isEmpty(maxAmountValue))) {
            // Only the two-bound case is parsed here, and a single bound goes in as typed. Each
            // selected currency is also attached to this item through addSubCategory.
            ActionFilter amountFilter = new ActionFilter(104,
                    minAmountValue, maxAmountValue);
            if (selectedCurrencies != null) {
                for (String currency : selectedCurrencies) {
                    amountFilter.addSubCategory(currency);
                }
            }
            items.add(amountFilter);
        }
        if (selectedCurrencies != null) {
            for (String curerncy : selectedCurrencies) {
                items.add(new ActionFilter(105, curerncy));
            }
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // The casts need the lists to be ArrayList instances or null, otherwise they throw
        // ClassCastException. onSelectionResult maps request code 201 back to selectedTypes.
        if (v.getId() == R.id.layout_trans_type) {
            final Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg_data", (ArrayList<String>) typeOptions);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedTypes);
            // Type and beneficiary selectors both ask for multiple choice, while the currency
            // picker sends no arg_choose.
            bundle.putString("arg_choose", "multiple_choiceMode");
            bundle.putInt("arg_request_code", 201);
            if (listener != null) {
                listener.openSelector(bundle);
            }
        } else if (v.getId() == R.id.layout_beneficiarys) {
            final Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg_data", (ArrayList<String>) beneficiaryOptions);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedBeneficiaries);
            bundle.putString("arg_choose", "multiple_choiceMode");
            bundle.putInt("arg_request_code", 202);
            if (listener != null) {
                listener.openSelector(bundle);
            }
        } else if (v.getId() == R.id.layout_currency) {
            launchCurrencyPicker();
        } else if (v.getId() == R.id.layout_date_created) {
            // With no range set both bounds are 0, so the picker is handed two calendars at the
            // epoch.
            final Calendar start = Calendar.getInstance(Locale.getDefault());
            start.setTimeInMillis(createdFrom);
            final Calendar end = Calendar.getInstance(Locale.getDefault());
            end.setTimeInMillis(createdTo);
            showDateRangePicker(new DatePickerDialog.OnDatesSelectedListener() {
                @Override
                public void onDatesSelected(List<Calendar> dates, boolean fromUser) {
                    // A null list or fewer than two dates resets both ends to 0, which means no
                    // range. Otherwise the first and last entries become the bounds; for example,
                    // three dates give the first and the third.
                    if (dates != null && dates.size() > 1) {
                        createdFrom = dates.get(0).getTimeInMillis();
                        createdTo = dates.get(dates.size() - 1).getTimeInMillis();
                    } else {
                        createdFrom = 0;
                        createdTo = 0;
                    }
                    updateDateCreatedText();
                }
            }, start, end);
        } else if (v.getId() == R.id.layout_due_date) {
            final Calendar start = Calendar.getInstance(Locale.getDefault());
            start.setTimeInMillis(dueFrom);
            final Calendar end = Calendar.getInstance(Locale.getDefault());
            end.setTimeInMillis(dueTo);
            showDateRangePicker(new DatePickerDialog.OnDatesSelectedListener() {
                @Override
                public void onDatesSelected(List<Calendar> dates, boolean fromUser) {
                    if (dates != null && dates.size() > 1) {
                        dueFrom = dates.get(0).getTimeInMillis();
                        dueTo = dates.get(dates.size() - 1).getTimeInMillis();
                    } else {
                        dueFrom = 0;
                        dueTo = 0;
                    }
                    updateDueDateText();
                }
            }, start, end);
        } else if (v.getId() == R.id.layout_amount) {
            showAmountInput();
        } else if (v.getId() == R.id.tv_reset) {
            // Each selection is set to null and its label rerun, which clears every flag that
            // updateResetButton counts.
            selectedTypes = null;
            updateTypeText();
            selectedBeneficiaries = null;
            updateBeneficiaryText();
            selectedCurrencies = null;
            updateCurrencyText();
            // By now updateCurrencyText has already recomputed the amount summary from the
            // still-filled fields with an empty currency. clearAmountInput then blanks the fields;
            // if amountWatcher is attached it fires during those setText calls and leaves the
            // label at Any.
            clearAmountInput();
            createdFrom = 0;
            createdTo = 0;
            updateDateCreatedText();
            dueFrom = 0;
            dueTo = 0;
            updateDueDateText();
            updateResetButton();
        }
    }

    private void showDateRangePicker(final DatePickerDialog.OnDatesSelectedListener listener,
                                     Calendar start, Calendar end) {
        // The three buttons get null click listeners, so results reach this screen only through
        // the dates listener that each range row passes in.
        new DatePickerDialog.Builder(getActivity())
                .setSelectionMode(3)
                .setAccentColor(BrandingManager.getInstance().getPrimaryColor())
                .setPositiveButton(AppConfig.getString(R.string.OK).toUpperCase(), (View.OnClickListener) null)
                .setNegativeButton(AppConfig.getString(R.string.Cancel).toUpperCase(), (View.OnClickListener) null)
                .setNeutralButton(AppConfig.getString(R.string.Clear).toUpperCase(), (View.OnClickListener) null)
                .setTitle(AppConfig.getString(R.string.Select_Date))
                .setOnDatesSelectedListener(listener)
                .setSelectedRange(start, end)
                .show();
    }

    private void launchCurrencyPicker() {
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("arg_data", (ArrayList<String>) currencyOptions);
        bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedCurrencies);
        // Request code 203 is the one onSelectionResult maps to selectedCurrencies.
        bundle.putInt("arg_request_code", 203);

        if (listener != null) {
            listener.openSelector(bundle);
        }
    }

    private void showAmountInput() {
        // Amounts need a currency. Without one, the alert's Set button opens the currency picker
        // through onClickPositive.
        if (selectedCurrencies == null || selectedCurrencies.isEmpty()) {
            showCurrencyAlert();
        } else {
            amountSelectLayout.setVisibility(View.VISIBLE);
            updateAmountText();
            // From here on every edit of either field reruns updateAmountText.
            minAmountInput.addTextChangedListener(amountWatcher);
            maxAmountInput.addTextChangedListener(amountWatcher);
        }
    }

    private void clearAmountInput() {
        amountSelectLayout.setVisibility(View.GONE);
        minAmountValue = "";
        maxAmountValue = "";
        amountText.setText(getString(R.string.Any));
        amountSelected = false;
        minAmountInput.setText("");
        maxAmountInput.setText("");
        // The watchers are removed only after the setText calls, so the emptied text still passes
        // through amountWatcher once when it is attached.
        minAmountInput.removeTextChangedListener(amountWatcher);
        maxAmountInput.removeTextChangedListener(amountWatcher);
    }

    /**
     * Copies the field text into minAmountValue and maxAmountValue without parsing and picks the
     * label. Both empty gives Any and clears amountSelected, one empty gives the less-than or
     * greater-than form, and both filled gives a range. Only the first selected currency appears
     * in the label.
     */
    private void updateAmountText() {
        String minText = minAmountInput.getText().toString();
        String maxText = maxAmountInput.getText().toString();
        // the currency selection may already be cleared here, e.g. during a reset
        String currency = selectedCurrencies != null && !selectedCurrencies.isEmpty()
                ? selectedCurrencies.get(0) : "";
        amountSelected = true;
        if (TextUtils.isEmpty(minText) && TextUtils.isEmpty(maxText)) {
            minAmountValue = "";
            maxAmountValue = "";
            amountText.setText(getString(R.string.Any));
            amountSelected = false;
        } else if (TextUtils.isEmpty(minText)) {
            minAmountValue = "";
            maxAmountValue = maxText;
            // For example, an empty min, max "50" and currency USD give the less_than_x text for
            // 50 followed by " USD".
            amountText.setText(AppConfig.formatString(R.string.less_than_x, new Object[]{maxText}) + " " +
                    currency);
        } else if (TextUtils.isEmpty(maxText)) {
            minAmountValue = minText;
            maxAmountValue = "";
            amountText.setText(AppConfig.formatString(R.string.greater_than_x, new Object[]{minText}) + " " +
                    currency);
        } else {
            minAmountValue = minText;
            maxAmountValue = maxText;
            amountText.setText(AppConfig.formatString(R.string.x_dash_x, new Object[]{minText + " " +
                    currency, maxText + " " + currency}));
        }
        updateResetButton();
    }

    private void showCurrencyAlert() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        String title = AppConfig.getString(R.string.Set_currency_to_continue);
        String message = AppConfig.getString(R.string.To_filter_by_amount_please_select_a_currency);
        builder.title(title);
        builder.message(message);

        // Both buttons report to this fragment, and only the positive button of this alert's tag
        // acts.
        builder.positiveButton(R.string.Set, this);
        builder.negativeButton(R.string.Cancel, this);

        super.showDialog(builder.build(), "tag_alert_currency");
    }

    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Other dialogs that reach this callback are left to the base class.
        if ("tag_alert_currency".equals(dialog.getTag())) {
            launchCurrencyPicker();
        }
    }

    private void updateResetButton() {
        // For example, two types plus one currency set typesSelected and currencySelected, so
        // count is 2. A list of any length counts once.
        int count = 0;
        if (typesSelected) {
            count++;
        }
        if (beneficiariesSelected) {
            count++;
        }
        if (dueDateSelected) {
            count++;
        }
        if (amountSelected) {
            count++;
        }
        if (dateCreatedSelected) {
            count++;
        }
        if (currencySelected) {
            count++;
        }
        if (count > 0) {
            // resetText is null until onViewCreated binds it.
            if (resetText != null) {
                resetText.setEnabled(true);
                resetText.setText(AppConfig.formatString(R.string.Reset_x, new Object[]{count}));
            }
        } else {
            if (resetText != null) {
                resetText.setEnabled(false);
                resetText.setText(getString(R.string.Reset));
            }
        }
    }

    @Override
    public void setTypeOptions(List<String> options) {
        // The list is stored as given, and the same object is later put into the selector bundle.
        typeOptions = options;
    }

    @Override
    public void setBeneficiaryOptions(List<String> options) {
        beneficiaryOptions = options;
    }

    @Override
    public void setCurrencyOptions(List<String> options) {
        currencyOptions = options;
    }

    /**
     * A null or empty list reads All and is not counted. One entry shows its value, and more
     * entries show the Selected text with the count.
     */
    public void updateTypeText() {
        if (selectedTypes != null) {
            if (selectedTypes.isEmpty()) {
                typeText.setText(R.string.All);
                typesSelected = false;
            } else if (selectedTypes.size() == 1) {
                typeText.setText(selectedTypes.get(0));
                typesSelected = true;
            } else {
                typeText.setText(AppConfig.formatString(R.string.Selected, new Object[]{selectedTypes.size()}));
                typesSelected = true;
            }
        } else {
            typeText.setText(R.string.All);
            typesSelected = false;
        }
        updateResetButton();
    }

    public void updateBeneficiaryText() {
        if (selectedBeneficiaries != null) {
            if (selectedBeneficiaries.isEmpty()) {
                beneficiariesText.setText(R.string.All);
                beneficiariesSelected = false;
            } else if (selectedBeneficiaries.size() == 1) {
                beneficiariesText.setText(selectedBeneficiaries.get(0));
                beneficiariesSelected = true;
            } else {
                beneficiariesText.setText(AppConfig.formatString(R.string.Selected, new Object[]{selectedBeneficiaries.size()}));
                beneficiariesSelected = true;
            }
        } else {
            beneficiariesText.setText(R.string.All);
            beneficiariesSelected = false;
        }
        updateResetButton();
    }

    private void hideAmountLayout() {
        amountSelectLayout.setVisibility(View.GONE);
        updateAmountText();
    }

    /**
     * Follows the same null, empty, one and many rules as updateTypeText, but losing every
     * currency also hides the amount section.
     */
    public void updateCurrencyText() {
        if (selectedCurrencies != null) {
            if (selectedCurrencies.isEmpty()) {
                currencyText.setText(R.string.All);
                currencySelected = false;
                // Hiding does not clear the typed amounts. updateAmountText recomputes the summary
                // from whatever the fields still hold.
                hideAmountLayout();
            } else if (selectedCurrencies.size() == 1) {
                currencyText.setText(selectedCurrencies.get(0));
                currencySelected = true;
            } else {
                currencyText.setText(AppConfig.formatString(R.string.Selected, new Object[]{selectedCurrencies.size()}));
                currencySelected = true;
            }
        } else {
            currencyText.setText(R.string.All);
            currencySelected = false;
            hideAmountLayout();
        }
        updateResetButton();
    }

    public void updateDateCreatedText() {
        // Both ends must be non-zero. Each end is formatted as a date with its year and joined
        // with " - ".
        if (createdFrom != 0 && createdTo != 0) {
            final String formattedFrom = DateUtils.formatDateTime(AppConfig.getInstance()
                    .getContext(), createdFrom, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            final String formattedTo = DateUtils.formatDateTime(AppConfig.getInstance()
                    .getContext(), createdTo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String text = formattedFrom + " - " + formattedTo;
            dateCreatedText.setText(text);
            dateCreatedSelected = true;
        } else {
            dateCreatedText.setText(R.string.Any);
            dateCreatedSelected = false;
        }
        updateResetButton();
    }

    public void updateDueDateText() {
        if (dueFrom != 0 && dueTo != 0) {
            final String formattedFrom = DateUtils.formatDateTime(AppConfig.getInstance()
                    .getContext(), dueFrom, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            final String formattedTo = DateUtils.formatDateTime(AppConfig.getInstance()
                    .getContext(), dueTo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String text = formattedFrom + " - " + formattedTo;
            dueDateText.setText(text);
            dueDateSelected = true;
        } else {
            dueDateText.setText(R.string.Any);
            dueDateSelected = false;
        }
        updateResetButton();
    }

    /**
     * Stores the returned list itself. A null or empty result makes the label read All, and
     * request codes other than 201, 202 and 203 are ignored.
     */
    public void onSelectionResult(int requestCode, List<String> results) {
        if (requestCode == 201) {
            selectedTypes = results;
            updateTypeText();
        } else if (requestCode == 202) {
            selectedBeneficiaries = results;
            updateBeneficiaryText();
        } else if (requestCode == 203) {
            selectedCurrencies = results;
            updateCurrencyText();
        }
    }

    /**
     * All four widgets are first reset to the primary colour, so only the field being edited turns
     * red when min > max or an amount is not a number. The check runs only when both fields are
     * filled.
     */
    private void validateAmountRange(BrandingTextInputEditText currentText,
                                     BrandingTextInputLayout currentLayout) {
        // Field text is read fresh, not taken from minAmountValue or maxAmountValue, because those
        // update only through amountWatcher.
        String minText = minAmountInput.getText().toString();
        String maxText = maxAmountInput.getText().toString();
        minAmountInput.setEnableColor(BrandingManager.getInstance().getPrimaryColor());
        minAmountLayout.setEnableColor(BrandingManager.getInstance().getPrimaryColor());
        maxAmountInput.setEnableColor(BrandingManager.getInstance().getPrimaryColor());
        maxAmountLayout.setEnableColor(BrandingManager.getInstance().getPrimaryColor());
        if (TextUtils.isEmpty(minText) || TextUtils.isEmpty(maxText)) {
            errorText.setVisibility(View.GONE);
        } else {
            // An amount that is not a number, such as ".", is as wrong as min > max.
            if (!NumberUtils.isParsable(minText) || !NumberUtils.isParsable(maxText) || Double.valueOf(minText) > Double.valueOf(maxText)) {
                // With min "10" and max "5", editing max turns only the max widgets red, because
                // currentText and currentLayout are the pair that fired. The error line appears
                // either way.
                currentText.setEnableColor(getResources().getColor(R.color.mxRed));
                currentLayout.setEnableColor(getResources().getColor(R.color.mxRed));
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.GONE);
            }
        }

    }
}
