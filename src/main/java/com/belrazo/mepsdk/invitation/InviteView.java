package com.belrazo.mepsdk.invitation;

/**
 * The invitee chooser, as its presenter sees it.
 */
public interface InviteView {
}
