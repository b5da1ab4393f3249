/*
 * Lists the members of the binder named by the "binder_id" argument and returns the tapped member
 * to the calling activity. onViewCreated loads the members and adds one formatted name per member
 * to the list adapter in the same order, so a tapped position indexes members directly.
 * onItemClick wraps that member in a BinderMemberVO, puts it under "vo" and finishes with
 * RESULT_OK. The Cancel button on the left of the bar closes the screen through ViewUtils2.close.
 */
package com.belrazo.binder.ui.todo.detail.assign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.List;

/**
 * Picks a to-do's assignee among the members of the binder (argument "binder_id"); the pick is
 * the result, a BinderMemberVO under "vo".
 */
public class AssigneePickerFragment extends BaseFragment<Void> implements View.OnClickListener {
    /**
     * Kept after onViewCreated so that onItemClick can map a tapped position back to its member.
     */
    private List<Member> members;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BinderDetail board = new BinderDetail();
        board.setBinderId(getArguments().getString("binder_id"));
        members = board.getMembers();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        // Names go into the adapter in member order, and onItemClick depends on that order.
        for (Member m : members) {
            adapter.add(ContactNameFormatter.format(m));
        }
        getListView().setAdapter(adapter);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        BinderMemberVO vo = new BinderMemberVO();
        vo.setMember(members.get(position));
        Intent data = new Intent();
        // Parcels.wrap makes the VO parcelable so it can travel in the result intent.
        data.putExtra("vo", Parcels.wrap(vo));
        ViewUtils2.setResultAndFinish(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        // Only the bar's left text button, labelled Cancel below, is handled here.
        if (v.getId() == R.id.btn_left_text) {
            ViewUtils2.close(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return bar -> {
            bar.setTitle(R.string.Assign_To);
            bar.setLeftButtonText(R.string.Cancel);
        };
    }
}
