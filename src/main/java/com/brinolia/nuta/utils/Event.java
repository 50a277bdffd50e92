package com.brinolia.nuta.utils;

/**
 * A value sent through LiveData that is to be handled once: getContentIfNotHandled gives it to the
 * first observer that asks and null afterwards; peekContent always gives it.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
