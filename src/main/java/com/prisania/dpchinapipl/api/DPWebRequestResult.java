/*
 * Models a web request's outcome as one of two final subclasses: Success holds the returned data
 * and Failure holds the exception.
 */
package com.prisania.dpchinapipl.api;

/**
 * The outcome of a web request: Success with its data, or Failure with the error.
 */
public abstract class DPWebRequestResult {
    /**
     * Callers tell the outcomes apart by subclass, as the abstract parent has no members of its
     * own; data is generic, so a caller casts it to the type it expects.
     */
    public static final class Success<T> extends DPWebRequestResult {
        public final T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public static final class Failure extends DPWebRequestResult {
        public final Exception exception;

        public Failure(Exception exception) {
            this.exception = exception;
        }
    }
}
