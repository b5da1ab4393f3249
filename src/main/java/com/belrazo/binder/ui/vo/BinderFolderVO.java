package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder folder handed to the note editor by its place in the store. */
@Parcel
public class BinderFolderVO extends EntityVO {
}
