/*
 * Bounded FIFO over a LinkedList that keeps only the newest elements.
 */
package com.lannotix.sbcapp.BaseItems;

import java.util.LinkedList;

/**
 * A FIFO queue holding at most limit elements: offering to a full queue drops the oldest one.
 */
public class LimitQueue<E> {
    private final int limit;
    private final LinkedList<E> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public boolean offer(E e) {
        // Drops the head before adding, so size never exceeds limit; with a limit of 0 or less it
        // still keeps one element.
        if (queue.size() >= limit) {
            queue.poll();
        }
        return queue.offer(e);
    }

    public E poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}
