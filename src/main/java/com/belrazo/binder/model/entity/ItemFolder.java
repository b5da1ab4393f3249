package com.belrazo.binder.model.entity;

/**
 * A folder of a board's items.
 */
public class ItemFolder extends BaseEntity {
}
