/*
 * Receives either an error code or one page of TokenInfo results with its start index and total
 * count.
 */
package com.norratro;

public interface ResultListener {
    public void onError(int errorCode);

    public void onResult(int startIndex, int totalResults, TokenInfo[] result);
}
