/*
 * A RecyclerView adapter listing conversations, with a case-insensitive name search.
 * setConversations replaces the full list under lock and reapplies the current query. setQuery
 * runs an android.widget.Filter, which copies the full list in performFiltering and keeps the
 * matching entries. publishResults then swaps those entries into displayed and redraws. Each row
 * shows the cover, the formatted name with an external badge when the binder is external, and
 * passes clicks with the bound binder to the listener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SharedConversationsAdapter extends RecyclerView.Adapter<SharedConversationsAdapter.ConversationViewHolder> {

    /**
     * What the list shows. It is replaced as a whole by the filter's result list and never edited
     * in place.
     */
    private List<UserBinder> displayed = new ArrayList<>();
    /**
     * The full, unfiltered set. It is guarded by lock because the Filter reads it in
     * performFiltering off the main thread.
     */
    private List<UserBinder> all = new ArrayList<>();
    protected final Object lock = new Object();
    private OnConversationClickListener listener;
    /**
     * Current search text; null or empty matches everything.
     */
    protected String query;
    protected Filter filter;

    public SharedConversationsAdapter(OnConversationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_shared_conversations_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        UserBinder binder = displayed.get(position);
        CoverAvatars.showBinderCoverDefault(holder.cover, binder);
        holder.title.setText(BinderNameFormatter.format(binder));
        applyBadge(holder.title, binder);
        // The binder is kept in the tag so the click handler reads the row's current item from the
        // view.
        holder.itemView.setTag(binder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBinder binder = (UserBinder) v.getTag();
                if (listener != null) {
                    listener.onConversationClick(v, binder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return displayed.size();
    }

    /**
     * Passing null clears a badge left over from a recycled row whose previous binder was
     * external.
     */
    private void applyBadge(TextView title, UserBinder binder) {
        Drawable d = null;
        if (PermissionUtils.isExternalBinder(binder)) {
            d = AppConfig.getDrawable(R.drawable.ic_external_badge);
        }
        title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    /**
     * Filtering runs asynchronously, so displayed keeps the old list until the filter publishes
     * its result.
     */
    public void setConversations(List<UserBinder> binders) {
        synchronized (lock) {
            this.all.clear();
            this.all.addAll(binders);
        }
        setQuery(query);
    }

    public void setQuery(String q) {
        this.query = q;
        final Filter f = getFilter();
        if (f != null) {
            f.filter(query);
        }
    }

    /**
     * For example, the query Sales matches a binder named Q3 sales review, since both sides are
     * lowercased with Locale.ENGLISH. A binder whose formatted name is empty never matches a
     * non-empty query.
     */
    protected boolean matches(UserBinder binder) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }

        String name = BinderNameFormatter.format(binder);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        name = name.toLowerCase(Locale.ENGLISH);
        String q = query.toLowerCase(Locale.ENGLISH);
        return name.contains(q);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ConversationFilter();
        }

        return filter;
    }

    public interface OnConversationClickListener {
        void onConversationClick(View v, UserBinder binder);
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView cover;
        private TextView title;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_chat_cover);
            title = itemView.findViewById(R.id.tv_chat_title);
        }
    }

    private class ConversationFilter extends Filter {

        /**
         * Both branches work on a copy taken under lock, so setConversations can change all in the
         * meantime. A null or empty constraint returns the full copy. Otherwise each entry is
         * tested with matches, which reads the query field rather than the constraint.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint == null || constraint.length() == 0) {
                ArrayList<UserBinder> list;
                synchronized (lock) {
                    list = new ArrayList<>(all);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<UserBinder> list;
                synchronized (lock) {
                    list = new ArrayList<>(all);
                }
                final int count = list.size();
                final ArrayList<UserBinder> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    UserBinder value = list.get(i);
                    if (matches(value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList of UserBinder in
            // values.
            displayed = (List<UserBinder>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            UserBinder binder = (UserBinder) resultValue;
            return BinderNameFormatter.format(binder);
        }
    }
}
