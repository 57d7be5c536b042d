/*
 * Three outcomes, so a started but undisplayed stream differs from failure.
 */
package com.lannotix.sbcapp.BaseItems;

/**
 * Result of starting a stream: FALSE failed, NORMAL started and shown in the app, ABNORMAL
 * started but not shown in the app.
 */
public enum Tristate {
    FALSE, NORMAL, ABNORMAL
}
