/*
 * Fragment that lets the user switch repository entries on and off. The entries arrive in the
 * "available-entries" argument as "id=bool" pairs joined by ";", are parsed into FileEntry objects
 * and passed to RepositoriesPresenterImpl. That presenter is attached in onViewCreated and sends
 * rows back through setEntries. Tapping a row flips its checked state when its switch is enabled,
 * and the Done button hands every row to presenter.saveEntries. encodeEntries writes the same
 * format that parseEntries reads.
 */
package com.belrazo.binder.ui.apps;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.common.BaseArrayAdapter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.FileEntry;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends BaseFragment
        implements View.OnClickListener, DialogCallback, RepositoriesView {
    private RepositoriesPresenter presenter;
    /**
     * Created in onViewCreated; onClick and setEntries assume the view already exists.
     */
    private RepositoriesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expected in the format encodeEntries produces, for example "10=true;20=false".
        String availableEntries = args.getString("available-entries");
        // A missing or empty argument gives the presenter an empty list.
        List<FileEntry> entries = TextUtils.isEmpty(availableEntries) ? new ArrayList<FileEntry>(0) : parseEntries(availableEntries);
        presenter = new RepositoriesPresenterImpl(AppConfig.getSettings(), entries);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            // Every row is passed along, checked or not, so the saved list keeps each entry's
            // order and state.
            List<FileEntry> selected = new ArrayList<>();
            int size = adapter.getCount();
            FileEntry entry;
            for (int i = 0; i < size; i++) {
                entry = adapter.getItem(i);
                if (entry != null) {
                    selected.add(entry);
                }
            }
            if (presenter != null) {
                presenter.saveEntries(selected);
            }
            ViewUtils2.dismissKeyboard(getActivity());
        }
    }

    @Override
    public void setEntries(List<FileEntry> entries) {
        // A null or empty list is ignored, so the rows already shown are kept.
        if (entries != null && !entries.isEmpty()) {
            adapter.setEntries(entries);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Repositories);
                actionBar.hideLeftButton();
                actionBar.showRightTextButton(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RepositoriesAdapter(getActivity());
        // The adapter must be set before attach, because the presenter may call setEntries right
        // away.
        super.getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Nulling the presenter makes a late Done click skip saving.
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            FileEntry entry = adapter.getItem(position);
            // Taps on locked rows are ignored, so an entry that is disabled by default and turned
            // on stays on.
            if (entry != null && entry.isSwitchEnabled()) {
                entry.setChecked(!entry.isChecked());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: entries (10, true) and (20, false) give "10=true;20=false"; there is no trailing
     * ";", and an empty list gives "".
     */
    public static String encodeEntries(List<FileEntry> entries) {
        int size = entries.size();
        StringBuilder sb = new StringBuilder(size * 8);
        int index = 0;
        for (FileEntry entry : entries) {
            sb.append(String.valueOf(entry.getId()))
                    .append("=").append(String.valueOf(entry.isChecked()));

            // The pre-increment counts the entries written so far, which keeps the separator off
            // the last one.
            if (++index != size) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    private static List<FileEntry> parseEntries(String encodedList) {
        // A piece that does not split into exactly two parts, such as "" or "10", is skipped; a
        // non-numeric id makes Integer.valueOf throw NumberFormatException.
        String[] values = encodedList.split(";");
        List<FileEntry> entries = new ArrayList<>(values.length);
        String[] parts;
        int entryId;
        for (String value : values) {
            parts = value.split("=");
            if (parts.length == 2) {
                entryId = Integer.valueOf(parts[0]);
                // Boolean.valueOf gives true only for "true" in any letter case, so any other text
                // leaves the entry unchecked.
                FileEntry entry = new FileEntry(entryId, Boolean.valueOf(parts[1]));
                // Applies the same locking rule as FileImportPresenter.updateEntries.
                if (entry.isChecked() && EntryConfig.isDisabledByDefault(entryId)) {
                    entry.setSwitchEnabled(false);
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    private static class RepositoriesAdapter extends BaseArrayAdapter<FileEntry> {

        RepositoriesAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the entry id, not its position.
            return super.getItem(position).getId();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder vh = (ViewHolder) view.getTag();
            FileEntry entry = super.getItem(position);
            vh.bind(entry);
        }

        @Override
        public int getItemViewType(int position) {
            FileEntry entry = super.getItem(position);
            // Entries with a colour filter use view type 0 (row_app); all others use 1
            // (row_app_no_colorfilter). These must stay within getViewTypeCount.
            if (entry.hasColorFilter()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            View view;
            if (getItemViewType(position) == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.row_app_no_colorfilter, null);
            }

            ViewHolder vh = new ViewHolder(view);
            // The holder is kept as the view's tag so bindView can reuse it without looking the
            // views up again.
            view.setTag(vh);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private static class ViewHolder {
            final ImageView icon;
            final TextView title;
            final SwitchCompat switchView;

            ViewHolder(View v) {
                icon = (ImageView) v.findViewById(R.id.icon);
                title = (TextView) v.findViewById(R.id.text);
                switchView = (SwitchCompat) v.findViewById(R.id.switch_app_state);
            }

            void bind(FileEntry entry) {
                int eid = entry.getId();
                // Both the icon and the title are looked up from the entry id alone.
                icon.setImageResource(EntryConfig.EntryResources.icon(eid));
                title.setText(AppConfig.getTitle(EntryConfig.EntryResources.title(eid)));
                switchView.setChecked(entry.isChecked());
                // A locked entry shows its state but cannot be toggled from the switch either.
                switchView.setEnabled(entry.isSwitchEnabled());
            }
        }
    }
}
