/*
 * Wraps a RecyclerView built in code, with a horizontal LinearLayoutManager and spacing
 * decoration, around an AvatarAdapter that the container creates and owns. Callers reach that
 * adapter through getAdapter to set a listener or a custom photo. Each constructor funnels into
 * init, and a data observer resets the container's visibility after each full data change.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.mepsdk.widget.SpacingItemDecoration;
import com.belrazo.mepwl.R;

public class AvatarContainer extends LinearLayout {
    private RecyclerView recyclerView;
    private AvatarAdapter adapter;

    public AvatarContainer(Context context) {
        super(context);
        // init runs after super returns, and by then the dataObserver field initializer has run,
        // so init registers a non-null observer.
        init(context, null, 0);
    }

    public AvatarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        adapter = new AvatarAdapter();
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), R.dimen.avatar_horizontal_spacing, R.dimen.avatar_horizontal_spacing, R.dimen.avatar_horizontal_spacing));
        addView(recyclerView);
    }

    public AvatarAdapter getAdapter() {
        return adapter;
    }

    // hides the container while the adapter has no avatars
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Only onChanged is overridden, so visibility is rechecked after notifyDataSetChanged,
            // the only notify call the adapter makes.
            AvatarContainer.this.setVisibility(adapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
        }
    };

}
