/*
 * Builds the landing screen from one LandingTabs instance: the pager's adapter asks it for each
 * page's fragment and the page count, and reports each fragment's tag back to it. The tab bar is
 * filled with one custom icon-and-title view per tab. Each page change resets the title and
 * rebuilds the options menu, so onCreateOptionsMenu can check whether the current page is the
 * contacts tab and find that fragment by the tag recorded earlier. The two menu actions are
 * handled by onOptionsItemSelected, which opens a new conversation or the global search.
 */
package com.belrazo.mepsdk.internal.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
import com.belrazo.mepsdk.domain.OpenNewConversation;

/**
 * The main window: the tabs that {@link LandingTabs} lists (conversations, contacts, meetings,
 * settings), each tab its own screen, with the tab bar at the bottom and the tab's title above.
 */
public class MainActivity extends BaseActivity {

    /**
     * Ids for the items added in code by onCreateOptionsMenu; onOptionsItemSelected matches picks
     * against them.
     */
    private static final int MENU_NEW_CONVERSATION = 101;
    private static final int MENU_SEARCH = 102;

    private final LandingTabs tabs = new LandingTabs();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a context that is not an Activity (an application or service)
        // needs FLAG_ACTIVITY_NEW_TASK, because there is no current task to place it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Runs before the pager gets its adapter, which reads the tab count and each tab's
        // fragment from tabs.
        tabs.setupTabs(false);

        ViewPager pager = findViewById(R.id.landing_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.createFragment(position);
            }

            @Override
            public int getCount() {
                return tabs.getTabCount();
            }

            // FragmentPagerAdapter may hand back a fragment the fragment manager already holds
            // instead of calling getItem, for example after the activity is recreated. Both paths
            // pass through here, so recording the tag here keeps the lookup in onCreateOptionsMenu
            // working in either case.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                tabs.saveFragmentTag(position, fragment);
                return fragment;
            }
        });
        // Every tab keeps its page, so a tab shown again still holds what it loaded.
        pager.setOffscreenPageLimit(tabs.getTabCount() - 1);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(tabs.getTabTitle(position));
                // The menu depends on which page is showing, so it is rebuilt on every page
                // change.
                invalidateOptionsMenu();
            }
        });

        TabLayout tabLayout = findViewById(R.id.landing_tabs);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) exists for every i
        // below getTabCount() in the loop below.
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = getLayoutInflater().inflate(tabs.getTabLayout(i), tabLayout, false);
            ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(tabs.getTabIcon(i));
            ((TextView) tab.findViewById(R.id.tab_title)).setText(tabs.getTabTitle(i));
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        // The page listener only fires on changes, so the first page's title is set here.
        setTitle(tabs.getTabTitle(pager.getCurrentItem()));
    }

    /**
     * The bar's actions: a new conversation, and the search through all chats; on the contacts
     * tab, its own search instead: open, the tab searches what is typed (see
     * ContactsFragment.showSearchView and onSearchKeywordChanged); closed, it lists again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_NEW_CONVERSATION, Menu.NONE, R.string.New_Conversation);
        ViewPager pager = findViewById(R.id.landing_pager);
        // Any tab other than contacts gets the plain search item, which opens the global search,
        // plus the default menu.
        if (tabs.getFragmentClass(pager.getCurrentItem()) != ContactsFragment.class) {
            menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.Search);
            return super.onCreateOptionsMenu(menu);
        }
        // The fragment is found by the tag that instantiateItem recorded for the contacts page.
        final ContactsFragment contacts = (ContactsFragment) getSupportFragmentManager()
                .findFragmentByTag(tabs.getTagForFragment(ContactsFragment.class));
        getMenuInflater().inflate(R.menu.menu_contacts_search, menu);
        MenuItem item = menu.findItem(R.id.menu_item_search);
        SearchView search = (SearchView) item.getActionView();
        search.setQueryHint(getString(R.string.Search_Users));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens as the user types, so a submit is only consumed.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                contacts.onSearchKeywordChanged(text);
                return true;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                contacts.showSearchView(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                contacts.showSearchView(false);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions handled here consume the pick; any other item goes to BaseActivity.
        if (item.getItemId() == MENU_NEW_CONVERSATION) {
            new OpenNewConversation(null).execute(this);
        } else if (item.getItemId() == MENU_SEARCH) {
            new OpenGlobalSearch(null).execute(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
