/*
 * Runs the dashboard screen: a presenter created in onCreate is attached in onViewCreated once
 * every view has been found, and it then pushes data back through the overridden show, refresh and
 * set methods. Those methods drive an ongoing-meeting banner with a looping pulse, team member and
 * project sections, a horizontal meetings list, connection and transaction panels, and a
 * processing bar with retry. Auto-refresh runs only between onResume and onPause. Clicks open the
 * team or project lists or the transaction screen, or join a meeting directly or through a picker
 * dialog. Shared fields such as ongoingMeets, activeDialog and pulseAnimator carry state between
 * the presenter callbacks and those click handlers.
 */
package com.belrazo.mepsdk.binderlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.settings.FeatureFlags;
import com.belrazo.binder.ui.util.ConnectionMonitor;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.util.ChatUtils;
import com.belrazo.mepsdk.util.DateFormatter;
import com.belrazo.mepsdk.util.MeetUtils;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Serves as its own click listener for several views and as the meets adapter's listener. The
 * presenter receives this fragment through attachView and calls the overridden view methods below
 * to update the screen.
 */
public class DashboardFragment extends BaseFragment<ChatContract.ChatView> implements View.OnClickListener, ChatContract.ChatPresenter, MeetsAdapter.Listener {
    public static final String TAG = "DashboardFragment";

    private ExUnreadBadgeTextView relationUnreadBadge;
    private ExUnreadBadgeTextView projectUnreadBadge;
    private TextView relationMoreCountText;
    private TextView projectMoreCountText;
    private TextView userNameText;
    private TextView welcomeText;
    private TextView yourProjectText;
    private TextView upcomingMeetText;
    private ImageView callIcon;
    private ImageView callBgIcon;
    private ImageView poweredByIcon;

    private RelativeLayout ongoingMeetLayout;
    private TextView meetCountText;
    private TextView meetInfoText;
    private EmptyRecyclerView meetsRecycler;
    private RecyclerView projectsRecycler;
    private RecyclerView teamMembersRecycler;
    private MeetsAdapter meetsAdapter;
    private ProjectListAdapter projectsAdapter;
    private TeamMemberAdapter teamMembersAdapter;
    private View meetsEmptyView;
    private View projectMoreLayout;
    private View relationMoreLayout;
    private View upcomingMeetLayout;
    private View networkErrorLayout;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    /**
     * Built lazily by startPulse and reused for every later pulse; cancelPulse stops it when no
     * meetings are ongoing, and onViewCreated drops it so a new view gets a new set.
     */
    private AnimatorSet pulseAnimator;
    /**
     * Last list passed to showOngoingMeets. The banner click and the picker read it, and it stays
     * null until the first call.
     */
    private List<UserBinder> ongoingMeets;
    /**
     * Picker dialog currently or most recently shown. showOngoingMeets rebuilds it or dismisses it
     * while it is showing.
     */
    private AlertDialog activeDialog;
    /**
     * Picker choice. It is reset to 0 each time the picker is built and after a join, matching the
     * item checked by default.
     */
    private int selectedMeetIndex = 0;

    private View transactionLayout;
    private TextView transactionText;

    private View leftBgLayout;
    private TextView count1Text;
    private TextView count2Text;
    private TextView item2Text;
    private TextView date1Text;
    private TextView date2Text;

    private View processLayout;
    private ImageView errorIcon;
    private TextView tryAgainText;
    private TextView processInfoText;
    private ProgressLineView processLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Views do not exist yet, so the presenter is created here but only gets this fragment as
        // its view in onViewCreated.
        presenter = new MeetListPresenter();
        presenter.initialize(null);

        // onCreate runs once per fragment instance while onViewCreated can run again, so these
        // adapters keep their data and are simply rebound to each new set of recyclers.
        teamMembersAdapter = new TeamMemberAdapter();
        projectsAdapter = new ProjectListAdapter(getActivity());
        meetsAdapter = new MeetsAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView comes from BaseFragment and holds the inflated layout.
        mRootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");

        processLayout = view.findViewById(R.id.layout_process);
        errorIcon = (ImageView)view.findViewById(R.id.iv_error);
        tryAgainText = (TextView) view.findViewById(R.id.tv_try_again);
        tryAgainText.setOnClickListener(this);

        processInfoText = (TextView)view.findViewById(R.id.tv_process_info);
        processLine = (ProgressLineView) view.findViewById(R.id.progressLineView);

        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

        welcomeText = (TextView) view.findViewById(R.id.tv_welcome);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        // The same formatting call is repeated by refreshUserName when the presenter reports a
        // name change.
        userNameText.setText(ContactNameFormatter.format(ProfileInteractorImpl.getInstance().getCurrentUser()));
        // Both header parts and, further down, the left background take the branding primary
        // color.
        view.findViewById(R.id.ll_dashboard_head1).setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        view.findViewById(R.id.v_dashboard_head2).setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());

        ongoingMeetLayout = (RelativeLayout) view.findViewById(R.id.ex_meet_layout);
        ongoingMeetLayout.setOnClickListener(this);
        meetCountText = (TextView) view.findViewById(R.id.tv_meet_count);
        meetInfoText = (TextView) view.findViewById(R.id.tv_meet_info);

        teamMembersRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_team_members);
        teamMembersRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        teamMembersRecycler.setAdapter(teamMembersAdapter);
        // The team section starts hidden and only showTeamMembers with a non-empty list shows it.
        teamMembersRecycler.setVisibility(View.GONE);
        relationMoreLayout = view.findViewById(R.id.layout_relation_more);
        relationMoreLayout.setOnClickListener(this);
        relationMoreLayout.setVisibility(View.GONE);
        relationMoreCountText = (TextView) view.findViewById(R.id.tv_relation_more_count);
        relationUnreadBadge = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_relation_unread_count);

        projectsRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_projects);
        projectsRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        projectsRecycler.setAdapter(projectsAdapter);
        projectMoreLayout = view.findViewById(R.id.layout_project_more);
        projectMoreLayout.setOnClickListener(this);
        projectMoreCountText = (TextView) view.findViewById(R.id.tv_project_more_count);
        projectUnreadBadge = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_project_unread_count);
        yourProjectText = (TextView) view.findViewById(R.id.tv_your_project);

        upcomingMeetLayout = view.findViewById(R.id.layout_upcoming_meet);
        meetsEmptyView = view.findViewById(R.id.empty_view_for_meets);

        meetsRecycler = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_meets);
        // Meetings scroll horizontally, and setEmptyView hands meetsEmptyView to the recycler to
        // use when the adapter has no items.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        meetsRecycler.setLayoutManager(linearLayoutManager);
        meetsRecycler.setAdapter(meetsAdapter);
        meetsRecycler.setEmptyView(meetsEmptyView);
        upcomingMeetText = (TextView) view.findViewById(R.id.tv_upcoming_meet);
        callIcon = (ImageView) view.findViewById(R.id.iv_call);
        callBgIcon = (ImageView) view.findViewById(R.id.iv_call_bg);
        // A set left from an earlier view still targets that view's icon.
        cancelPulse();
        // Nulling the field makes the next startPulse build a new set bound to this view's
        // callBgIcon.
        pulseAnimator = null;

        networkErrorLayout = view.findViewById(R.id.layout_network_error);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        transactionLayout = view.findViewById(R.id.layout_transaction);
        transactionLayout.setOnClickListener(this);
        transactionText = (TextView)view.findViewById(R.id.tv_transaction);
        leftBgLayout = view.findViewById(R.id.layout_left_bg);
        leftBgLayout.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        count1Text = (TextView)view.findViewById(R.id.tv_count_1);
        count2Text = (TextView)view.findViewById(R.id.tv_count_2);
        item2Text = (TextView)view.findViewById(R.id.tv_item_2);
        date1Text = (TextView)view.findViewById(R.id.tv_date_1);
        date2Text = (TextView)view.findViewById(R.id.tv_date_2);

        // The projects section stays hidden until showProjects receives a non-empty list.
        projectMoreLayout.setVisibility(View.GONE);
        projectsRecycler.setVisibility(View.GONE);
        yourProjectText.setVisibility(View.GONE);

        poweredByIcon = (ImageView)view.findViewById(R.id.powered_by_belrazo);
        // The powered-by logo is controlled only by the feature flag.
        poweredByIcon.setVisibility(FeatureFlags.getInstance().isLogoHidden() ? View.GONE : View.VISIBLE);

        // With no binder state manager available, the upcoming meetings section defaults to shown.
        boolean enabled = true;
        if (BelrazoCore.getInstance().getBinderStateManager() != null) {
            enabled = BelrazoCore.getInstance().getBinderStateManager().isUpcomingMeetEnabled();
        }
        // findViewById returns null when the layout has no such view, and this check keeps that
        // case from throwing.
        if (upcomingMeetLayout != null) {
            upcomingMeetLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        // Attaching last means presenter callbacks can rely on every field assigned above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * AnimatorSet.cancel reports onAnimationCancel before onAnimationEnd, so the cancelled flag in
     * startPulse's listener keeps the loop from restarting itself.
     */
    private void cancelPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The greeting is set again on every resume rather than once at creation.
        welcomeText.setText(ChatUtils.getGreeting());
        if (presenter != null) {
            // Paired with stopAutoRefresh in onPause, so refreshing runs only while the fragment
            // is resumed.
            presenter.startAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (presenter != null) {
            presenter.stopAutoRefresh();
        }
    }

    /**
     * Each cycle scales callBgIcon from 1 to 1.55 and fades its alpha from 1 to 0 over 1500 ms.
     * The end listener restarts it, so the pulse loops until cancelled.
     */
    private void startPulse() {
        if (pulseAnimator == null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(callBgIcon, "scaleX", 1, 1.55f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(callBgIcon, "scaleY", 1, 1.55f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(callBgIcon, "alpha", 1, 0);

            pulseAnimator = new AnimatorSet();
            pulseAnimator.play(scaleX).with(scaleY).with(alpha);
            pulseAnimator.setDuration(1500);

            // The listener is added once, when the set is created.
            pulseAnimator.addListener(new AnimatorListenerAdapter() {
                // The flag belongs to the single listener and is shared across cycles. It is
                // cleared when the end that follows a cancel is seen, so a later startPulse loops
                // again.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (cancelled) {
                        cancelled = false;
                        return;
                    }
                    // The delay stays on the set once applied. After the first cycle every start,
                    // including later startPulse calls, waits 250 ms, giving one pulse every 1750
                    // ms.
                    pulseAnimator.setStartDelay(250);
                    pulseAnimator.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                }
            });
        }
        pulseAnimator.start();
    }

    @Override
    public void showOngoingMeets(List<UserBinder> binders) {
        // Visibility is read before it is changed, because it decides whether the banner animates
        // in or out.
        boolean isVisible = ongoingMeetLayout.isShown();
        ongoingMeets = binders;
        // binders must not be null; size is called on it directly.
        int count = binders.size();
        if (count > 0) {
            if (count == 1) {
                // One meeting shows its own name with a join hint. Two or more show a plural
                // count, for example the quantity string for 3, with a view hint that leads to the
                // picker.
                meetCountText.setText(binders.get(0).getDisplayName());
                meetInfoText.setText(getString(R.string.Tap_To_Join));
            } else {
                meetCountText.setText(getResources().getQuantityString(R.plurals.Meeting_Started, count, count));
                meetInfoText.setText(getString(R.string.Tap_To_View));
            }
            // Scrolling to the top keeps the banner in sight whenever meetings are ongoing.
            scrollView.scrollTo(0, 0);
            startPulse();
            ongoingMeetLayout.setVisibility(View.VISIBLE);
            if (!isVisible) {  // Only do the animation if it was invisible.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX", 0, 1.05f, 1);
                // Height animates from 0 to 105% of 88 dp and settles at 88 dp. If dpToPx gives
                // 264 px, the values are 0, 277 (264 × 1.05 = 277.2 truncated) and 264.
                float height = ViewUtils2.dpToPx(getActivity(), 88);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (height * 1.05), (int) height);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = ((Integer) animation.getAnimatedValue()).intValue();
                        ViewGroup.LayoutParams layoutParams = ongoingMeetLayout.getLayoutParams();
                        // The layout height is written on every frame, and requestLayout makes the
                        // new height take effect.
                        layoutParams.height = value;
                        ongoingMeetLayout.requestLayout();
                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleX).with(valueAnimator);
                // The set's 550 ms duration is applied to both child animators, replacing the 500
                // ms set on valueAnimator.
                animatorSet.setDuration(550);
                animatorSet.start();
            }
        } else {
            // With no meetings the pulse stops. A hidden banner just stays gone, while a visible
            // one shrinks away first.
            cancelPulse();
            if (isVisible) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX", 1, 0);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleY", 1, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(550);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The banner is hidden before both scales return to 1. The show animation
                        // only animates scaleX, so scaleY must already be 1 when it next appears.
                        ongoingMeetLayout.setVisibility(View.GONE);
                        ongoingMeetLayout.setScaleX(1);
                        ongoingMeetLayout.setScaleY(1);
                    }
                });
                animatorSet.start();
            } else {
                ongoingMeetLayout.setVisibility(View.GONE);
            }
        }

        // An open picker is kept in line with the new list: it is rebuilt from it, or dismissed
        // when the list is empty.
        if (activeDialog != null && activeDialog.isShowing()) {
            if (binders.isEmpty())
                activeDialog.dismiss();
            else
                showMeetPicker();
        }
    }

    @Override
    public void showTeamMembers(List<UserBinder> binders, int moreCount, int unreadCount, Map<String, Contact> users) {
        if (binders != null && !binders.isEmpty()) {
            teamMembersRecycler.setVisibility(View.VISIBLE);

            // The adapter gets the binders and the contact map together.
            teamMembersAdapter.setItemsAndMembers(binders, users);

            relationMoreLayout.setVisibility(moreCount > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when moreCount is 0, but the row is hidden in that case.
            relationMoreCountText.setText(getString(R.string.More_Team_Members, moreCount));
            relationUnreadBadge.setUnreadCount(unreadCount);
        } else {
            relationMoreLayout.setVisibility(View.GONE);
            teamMembersRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshTeamMembers() {
        // Redraws the team rows from the adapter's current data without passing a new list.
        teamMembersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProjects(List<UserBinder> binders, int moreCount, int unreadCount) {
        if (binders != null && !binders.isEmpty()) {
            projectsRecycler.setVisibility(View.VISIBLE);
            yourProjectText.setVisibility(View.VISIBLE);
            projectsAdapter.setItems(binders);
            projectMoreLayout.setVisibility(moreCount > 0 ? View.VISIBLE : View.GONE);
            projectMoreCountText.setText(getString(R.string.More_Projects, moreCount));
            projectUnreadBadge.setUnreadCount(unreadCount);
        } else {
            projectMoreLayout.setVisibility(View.GONE);
            projectsRecycler.setVisibility(View.GONE);
            yourProjectText.setVisibility(View.GONE);
        }
    }

    /**
     * addBinders, removeBinders and updateBinders pass incremental changes to the meetings
     * adapter, while setBinders replaces its whole list.
     */
    @Override
    public void addBinders(List<UserBinder> binders) {
        meetsAdapter.addItems(binders);
    }

    @Override
    public void removeBinders(List<UserBinder> binders) {
        meetsAdapter.removeItems(binders);
    }

    @Override
    public void updateBinders(List<UserBinder> binders) {
        meetsAdapter.updateItems(binders);
    }

    @Override
    public void setBinders(List<UserBinder> binders) {
        meetsAdapter.setItems(binders);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_relation_more) {
            // Both "more" rows open a list fragment inside the container activity that
            // ActivityRouter returns for 8.
            ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), TeamListFragment.class.getName(), null, TeamListFragment.TAG);
        } else if (id == R.id.layout_project_more) {
            ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), ProjectListFragment.class.getName(), null, ProjectListFragment.TAG);
        } else if (id == R.id.ex_meet_layout) {
            if (ongoingMeets == null || ongoingMeets.isEmpty()) {
                Log.w(TAG, "Ongoing meet is empty");
                return;
            }

            // A single meeting is joined at once, and several open the picker to choose one.
            if (ongoingMeets.size() == 1) {
                joinOrStartMeet(ongoingMeets.get(0));
            } else {
                showMeetPicker();
            }
        } else if (id == R.id.layout_transaction) {
            Intent intent = TransactionListActivity.createIntent(getActivity());
            getActivity().startActivity(intent);
        } else if (id == R.id.tv_try_again) {
            if (presenter != null) {
                presenter.retryProcessing();
                // Removing message 0 cancels the delayed hide queued by showProcessingProgress
                // after a failure, so the bar stays up for the retry.
                handler.removeMessages(0);
            }
        }
    }

    private void showMeetPicker() {
        if (ongoingMeets == null || ongoingMeets.isEmpty())
            return;

        // Names follow ongoingMeets order, so the dialog's index selects the same entry in that
        // list.
        String[] meetsName = new String[ongoingMeets.size()];
        for (int i=0; i<ongoingMeets.size(); i++) {
            meetsName[i] = ongoingMeets.get(i).getDisplayName();
        }

        selectedMeetIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Select_Meeting));
        builder.setSingleChoiceItems(meetsName, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedMeetIndex = which;
            }
        });
        builder.setPositiveButton(getString(R.string.Join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activeDialog.dismiss();
                // The index is applied to ongoingMeets as it is at click time. showOngoingMeets
                // rebuilds an open picker whenever that list changes.
                joinOrStartMeet(ongoingMeets.get(selectedMeetIndex));
                selectedMeetIndex = 0;
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activeDialog.dismiss();
            }
        });

        // A showing picker is dismissed before the field is overwritten, so only one picker stays
        // open.
        if (activeDialog != null && activeDialog.isShowing())
            activeDialog.dismiss();

        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Inside a meeting, the same session is restored from its floating state and any other meeting
     * brings up the unable dialog. Outside one, a binder with the call flag goes through startCall
     * and any other is joined by the presenter.
     */
    private void joinOrStartMeet(UserBinder binder) {
        if (MeetManager.isInMeet()) {
            if (MeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                FloatingMeetManager.getInstance().restore();
            } else {
                MeetUtils.showUnableMeetDialog(true);
            }
            return;
        }

        if (binder.isCallFlagSet()) {
            startCall(binder);
        } else if (presenter != null) {
            presenter.joinMeet(binder);
        }
    }


    @Override
    public void openMeetScreen(String message) {
        Bundle args = new Bundle();
        Navigator.open(getContext(), args);
    }

    /**
     * Connected hides both the error layout and the spinner. Disconnected shows only the error
     * layout. 3 shows both. Any other value leaves them as they are.
     */
    @Override
    public void showConnectionState(int state) {
        switch (state) {
            case ConnectionMonitor.CONNECTED:
                networkErrorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case ConnectionMonitor.DISCONNECTED:
                networkErrorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 3:
                networkErrorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void openMeetCall(UserBinder binder) {
        MeetUtils.openMeetFromCalendar(getActivity(), this, binder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 133 with RESULT_OK is handled, and every other result is ignored.
        if (requestCode == 133) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // A true flag joins the meeting, as a call when the call flag is set. A false flag
                // (the details screen's start) starts it. While already in a meeting, only the unable dialog is shown.
                boolean joinMeetFlag = data.getBooleanExtra("join_meer_flag", false);
                if (MeetManager.isInMeet()) {
                    MeetUtils.showUnableMeetDialog(joinMeetFlag);
                } else {
                    if (presenter != null) {
                        // Parcels.unwrap restores the UserBinderVO, and a null result leads to no
                        // action.
                        Parcelable parcelable = extras.getParcelable("arg_meet_from_calendar");
                        UserBinderVO calendarMeet = (UserBinderVO) Parcels.unwrap(parcelable);
                        if (calendarMeet != null) {
                            if (joinMeetFlag) {
                                UserBinder binder = calendarMeet.getBinder();
                                if (binder.isCallFlagSet()) {
                                    startCall(binder);
                                } else {
                                    presenter.joinMeet(calendarMeet.getBinder());
                                }
                            } else {
                                presenter.startOrJoinMeet(calendarMeet.getBinder());
                            }
                        }
                    }
                }
            }
        }
    }

    private void startCall(UserBinder binder) {
        // While a system phone call is active, an alert about the microphone is shown and
        // presenter.joinCall is not reached.
        if(KeyboardUtil.isInPhoneCall(AppConfig.getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(AppConfig.getContext(), AppConfig.getString(R.string.Unable_to_access_microphone), null);
            return;
        }
        presenter.joinCall(binder);
    }
    @Override
    public void showStartingProgress() {
        // Shows a progress indicator with the Starting text.
        ProgressHelper.show(getActivity(), AppConfig.getString(R.string.Starting));
    }

    @Override
    public void openCallScreen(UserBinder binder) {
        if (binder != null) {
            Bundle args = new Bundle();
            // The binder's current member goes to the call screen as the peer user under
            // "call_peer_user". A null binder opens nothing.
            args.putParcelable("call_peer_user", new UserImpl(binder.getCurrentMember()));
            Navigator.open(getContext(), new MeetImpl(binder), args);
        }
    }

    @Override
    public void refreshUserName() {
        userNameText.setText(ContactNameFormatter.format(ProfileInteractorImpl.getInstance().getCurrentUser()));
    }

    // Hides the process bar some time after a processing error was shown.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message hides the process bar, but only what 0 is ever sent.
            super.handleMessage(msg);
            processLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void showTransactionCounts(int start, int pendingCount, int failedCount, int completedCount) {
        // A start of zero or less hides both transaction views. Otherwise the first row shows the
        // pending count.
        if (start <= 0) {
            transactionText.setVisibility(View.GONE);
            transactionLayout.setVisibility(View.GONE);
        } else {
            transactionText.setVisibility(View.VISIBLE);
            transactionLayout.setVisibility(View.VISIBLE);
            count1Text.setText(String.valueOf(pendingCount));
            // The second row shows completed items in the brand color when any exist, and
            // otherwise failed items in grey. Pending 2, failed 1 and completed 0 give "2" and "1"
            // labelled as pending items.
            if (completedCount > 0) {
                count2Text.setText(String.valueOf(completedCount));
                item2Text.setText(getString(R.string.NEW_ITEMS));
                count2Text.setTextColor(BrandingManager.getInstance().getPrimaryColor());
                item2Text.setTextColor(getResources().getColor(R.color.color_black));
                date2Text.setTextColor(getResources().getColor(R.color.mxGrey40));
            } else {
                count2Text.setText(String.valueOf(failedCount));
                item2Text.setText(getString(R.string.PENDING_ITEMS));
                count2Text.setTextColor(getResources().getColor(R.color.mxGrey20));
                item2Text.setTextColor(getResources().getColor(R.color.mxGrey20));
                date2Text.setTextColor(getResources().getColor(R.color.mxGrey20));
            }

            // Both rows show the current time at the moment of the call.
            Calendar calendar = Calendar.getInstance();
            date1Text.setText(DateFormatter.formatDateTime(calendar.getTimeInMillis()));
            date2Text.setText(DateFormatter.formatDateTime(calendar.getTimeInMillis()));
        }
    }

    @Override
    public void showProcessingProgress(int totalCount, int completedCount, int failedCount) {
        Log.d(TAG, "updateProcessView " + totalCount + " - " + completedCount + " - " + failedCount);
        // A total of 0 or all items completed hides the bar. With total 10, completed 3 and failed
        // 1, 4 of 10 are processed, so the line shows 0.4. With completed 7 and failed 3, all are
        // processed and the failure text reads 3 out of 10.
        if (totalCount > 0) {
            if (totalCount == completedCount) {
                processLayout.setVisibility(View.GONE);
                return;
            }

            Log.d(TAG, "updateProcessView VISIBLE");
            processLayout.setVisibility(View.VISIBLE);
            int processCount = completedCount + failedCount;
            if (processCount < totalCount) {
                errorIcon.setVisibility(View.GONE);
                tryAgainText.setVisibility(View.GONE);

                processInfoText.setText(R.string.Processing_transactions);
                processLine.setProgress((float)processCount / totalCount);
            } else {
                if (completedCount == totalCount) {
                    processLayout.setVisibility(View.GONE);
                } else if (failedCount > 0){
                    Log.d(TAG, "updateProcessView Error VISIBLE");
                    errorIcon.setVisibility(View.VISIBLE);
                    tryAgainText.setVisibility(View.VISIBLE);

                    processInfoText.setText(getString(R.string.Failed_processing_out_of, failedCount, totalCount));
                    // The line is emptied for the error state, and the bar hides itself 5000 ms
                    // later unless Try again removes the queued message first.
                    processLine.setProgress(0f);
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        } else {
            processLayout.setVisibility(View.GONE);
        }
    }
}
