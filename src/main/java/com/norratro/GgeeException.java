package com.norratro;

/**
 * The Class GgeeException.
 */
public class GgeeException extends Exception {
    /**
     * Instantiates a new ggee exception.
     * 
     * @param message
     *            the message
     */
    public GgeeException(String message) {
        // AccessTokenFetcher raises this with "not logged" when no user number is found.
        super(message);
    }
}
