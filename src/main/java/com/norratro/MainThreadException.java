package com.norratro;

/**
 * Thrown when a blocking SDK call is made on the main thread.
 */
public class MainThreadException extends Exception {
    public MainThreadException(String message) {
        super(message);
    }
}
