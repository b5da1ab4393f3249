package com.belrazo.binder.model.api;

/**
 * Audio settings of a meet session.
 */
public class AudioConfig {
}
