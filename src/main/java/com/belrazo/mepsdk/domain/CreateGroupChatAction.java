/*
 * Creates a group chat from the members in the params through the user-binders interactor, and
 * reports the new binder to the caller's callback. If the params carry invitees, they are invited
 * into the new binder first. Interactor errors are turned into SDK error codes and messages before
 * they reach the callback.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class CreateGroupChatAction extends BasePresenter<GroupChatParams, ApiCallback<UserBinder>> {
    private static final String TAG = "CreateGroupChatAction";

    public CreateGroupChatAction(ApiCallback<UserBinder> apiCallback) {
        super(apiCallback);
    }

    @Override
    public void execute(final GroupChatParams params) {
        // execute returns at once, and the result arrives later through this anonymous callback.
        InteractorFactory.getInstance().makeUserBindersInteractor().createGroupChat(params.getMembers(), new ApiBase.Callback() {
            @Override
            public void onCompleted(Object object) {
                // The cast assumes the interactor completes with a UserBinder.
                onGroupChatCreated((UserBinder) object);
            }

            public void onGroupChatCreated(UserBinder userBinder) {
                Log.i(TAG, "createGroupChat: success");
                InviteesVO invitees = params.getInvitees();
                if (invitees != null) {
                    // The invite is sent with a null callback, so its outcome is never reported,
                    // and the caller's onCompleted below runs without waiting for it.
                    InteractorFactory.getInstance().makeUserBindersInteractor()
                            .inviteMembers(userBinder, invitees, 200, null, false, false, null);
                }
                // The callback may be null, so it is checked on both the success and the error
                // path.
                if (CreateGroupChatAction.this.callback != null) {
                    ((ApiCallback) CreateGroupChatAction.this.callback).onCompleted(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createGroupChat: onError() called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), errorMsg);
                int convertToSDKErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                // The message comes from the converted SDK code, so the caller always receives a
                // code and message that belong together.
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(convertToSDKErrorCode);
                if (CreateGroupChatAction.this.callback != null) {
                    CreateGroupChatAction.this.callback.onError(convertToSDKErrorCode, errorMessage);
                }
            }
        });
    }
}
