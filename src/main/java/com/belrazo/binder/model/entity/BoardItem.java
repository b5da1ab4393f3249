package com.belrazo.binder.model.entity;

/**
 * An item (file, page or folder) of a board.
 */
public class BoardItem extends BaseEntity {
}
