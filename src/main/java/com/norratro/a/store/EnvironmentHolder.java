/*
 * Declares no fields or methods, so it holds no state.
 */
package com.norratro.a.store;

public class EnvironmentHolder {
}
