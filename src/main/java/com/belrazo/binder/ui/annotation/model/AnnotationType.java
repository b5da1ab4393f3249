package com.belrazo.binder.ui.annotation.model;

/**
 * The kind of annotation the tool draws; None while no tool is picked.
 */
public enum AnnotationType {
    None
}
