package com.miroria.api.framework.jobmanage;

import java.util.ArrayDeque;

/**
 * Used as a place to put objects with the "push" method (added at the end), and then to take them
 * in the order they were put in with the "pop" method.
 */
public class JobQueue<E> extends ArrayDeque<E> {

    @Override
    public void push(E e) {
        super.addLast(e);

    }

    @Override
    public E pop() {
        return super.pop();
    }
}
