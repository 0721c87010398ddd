package com.norratro.facebook;

/**
 * The SDK's handler for errors of Facebook API calls.
 */
public class FacebookApiError {
}
