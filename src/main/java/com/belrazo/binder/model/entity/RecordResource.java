package com.belrazo.binder.model.entity;

/**
 * The recording file of a meet, an item of the meet's board.
 */
public class RecordResource extends BaseEntity {
}
