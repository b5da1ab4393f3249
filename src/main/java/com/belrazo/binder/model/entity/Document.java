package com.belrazo.binder.model.entity;

/**
 * A document shared in a meet.
 */
public class Document extends BaseEntity {
}
