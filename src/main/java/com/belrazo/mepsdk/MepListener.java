package com.belrazo.mepsdk;

/**
 * The interface to receive state change notification.
 */
public interface MepListener {

    //======================================  Link State Listener ======================================//

    /**
     * The interface to listen for user logout event
     */
    interface LogoutListener {

        /**
         * User has logged out.
         */
        void onLogout();
    }

    /**
     * Set up the logout listener for the current user.
     * @param listener The LogoutListener
     */
    void setLogoutListener(LogoutListener listener);

    /**
     * The interface to listen for unread count changed
     */
    interface UnreadCountListener {

        /**
         * Unread message count of current linked user changed.
         * @param unReadCount The unread count of the current linked user.
         */
        void onUnreadCountChanged(int unReadCount);
    }

}
