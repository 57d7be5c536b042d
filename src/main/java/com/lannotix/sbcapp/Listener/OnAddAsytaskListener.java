/*
 * A callback by cell position only; the owner decides how loads are queued.
 */
package com.lannotix.sbcapp.Listener;

/**
 * Asks a grid's owner to queue the thumbnail load for the cell at position.
 */
public interface OnAddAsytaskListener {
    void addAsytask(int position);
}
