/*
 * A single shared ApiState with no fields, reached through INSTANCE. Any EmptyState equals any
 * other, and the hash comes from a fixed array, so every instance hashes alike.
 */
package app.model;

import app.client.api.ApiState;

import java.util.Arrays;

import url.UrlBuilder;

public final class EmptyState implements ApiState {
    public static final EmptyState INSTANCE = new EmptyState();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmptyState)) {
            return false;
        }
        EmptyState emptyState = (EmptyState) obj;
        emptyState.getClass();
        return UrlBuilder.isEqual(null, null) &&
                UrlBuilder.isEqual(null, null) &&
                UrlBuilder.isEqual(null, null) &&
                UrlBuilder.isEqual(null, null) &&
                UrlBuilder.isEqual(null, null);
    }

    public final int hashCode() {
        Object[] values = { Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null };
        // The array is the same on every call, so all instances get one constant hash, which
        // matches equals treating every EmptyState as equal.
        return Arrays.hashCode(values);
    }
}
