package com.belrazo.binder.model.entity;

/**
 * A file of a board or meet.
 */
public class FileItem extends BaseEntity {
}
