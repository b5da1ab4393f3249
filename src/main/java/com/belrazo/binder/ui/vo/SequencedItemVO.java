package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** An invitee handed to the meet scheduler by its place in the store. */
@Parcel
public class SequencedItemVO extends EntityVO {
}
