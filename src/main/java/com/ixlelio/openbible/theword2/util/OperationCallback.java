package com.ixlelio.openbible.theword2.util;

/**
 * Callback reporting the outcome of an operation.
 */
public interface OperationCallback {

    /**
     * Called when the operation succeeds.
     */
    void onComplete();

    /**
     * Called when the operation fails.
     */
    void onFailure();

}
