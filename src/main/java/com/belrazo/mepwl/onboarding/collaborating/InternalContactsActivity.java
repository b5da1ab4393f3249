/*
 * Hosts ContactPickerFragment in fragment_container below a toolbar that has a search action. Text
 * typed in the search view is passed on every change to the fragment's keyword handler. Expanding
 * or collapsing the search action shows or hides the fragment's own search view. The navigation
 * icon closes the screen as cancelled.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepwl.R;

public class InternalContactsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Fragment fragment;

    /**
     * A context that is an Application has no task to join, so NEW_TASK is added in that case
     * only; an Activity context starts the screen in its own task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, InternalContactsActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wl_activity_collaborating);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment, so a new one is
        // added only when none is found; adding it again would stack two copies. The field is set
        // on both paths because the menu callbacks use it.
        fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = ContactPickerFragment.newInstance();
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.fragment_container, fragment);
            t.commit();
        }

        // The navigation icon finishes the screen with RESULT_CANCELED.
        toolbar.setNavigationOnClickListener((v) -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collaborating_contacts, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The search plate is found through an appcompat internal id and may be absent, hence the
        // null check before its background is cleared.
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }

        searchView.setQueryHint(getString(R.string.Search_Users));
        // Submit consumes the event and does nothing more, because filtering already happens on
        // every keystroke in onQueryTextChange.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (fragment != null) {
                    ((ContactsFragment) fragment).onSearchKeywordChanged(newText);
                }
                return true;
            }
        });

        searchItem.setChecked(true);
        // Both callbacks return true, which lets the action view actually expand and collapse
        // while the fragment's search view follows its state.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (fragment != null) {
                    ((ContactsFragment) fragment).showSearchView(true);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (fragment != null) {
                    ((ContactsFragment) fragment).showSearchView(false);
                }

                return true;
            }
        });

        return true;
    }
}
