package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderFlowVO;

import org.parceler.Parcels;

/**
 * The activity classes that host screens, by container id.
 */
public class ActivityRouter {

    private static final SparseArray<Class<?>> containers = new SparseArray<>();

    static {
        // The stack container hosts fragments shown full screen, and those started for a result.
        containers.put(8, MXStackActivity.class);
        containers.put(10, MXStackActivity.class);
    }

    /**
     * The activity class registered for the container id.
     *
     * @throws IllegalArgumentException for an id with none
     */
    public static Class<?> getContainerActivity(int id) {
        Class<?> klass = containers.get(id);
        if (klass == null) {
            throw new IllegalArgumentException(String.format("No container for <%d>", id));
        }
        return klass;
    }

    /**
     * Opens a flow's detail screen; the flags go to it as its arguments "editable", "from_chat"
     * and "show_binder".
     */
    public static void openFlow(Activity activity, Transaction flow, boolean editable, boolean fromChat, boolean showBinder) {
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(flow);
        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        args.putString("binderId", flow.getBoardId());
        args.putBoolean("editable", editable);
        args.putBoolean("from_chat", fromChat);
        args.putBoolean("show_binder", showBinder);
        ViewUtils2.showFragment(activity, getContainerActivity(8),
                "com.belrazo.binder.ui.flow.transaction.action.TransactionDetailsFragment", args, null);
    }
}
