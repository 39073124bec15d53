/*
 * Holds either a success message or one of two error kinds. Each constructor sets its own field
 * and nulls the other two, so at most one is non-null.
 */
package com.branelin.sdk.task;

import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.info.BranelinSDKError;

public class TaskResult<FinishMessage> {
    FinishMessage finishMessage;
    BranelinSDKError error;

    BranelinCoreError branelinCoreError;

    public TaskResult(BranelinCoreError branelinCoreError) {
        finishMessage = null;
        error = null;
        this.branelinCoreError = branelinCoreError;
    }

    @Deprecated
    public TaskResult(BranelinSDKError e) {
        finishMessage = null;
        branelinCoreError = null;
        error = e;
    }

    public TaskResult(FinishMessage finishMessage) {
        error = null;
        this.branelinCoreError = null;
        this.finishMessage = finishMessage;
    }

    /**
     * A non-null error of either kind marks the result as an error, so a success built with a null
     * message still counts as finished.
     */
    public boolean isError() {
        return error != null || branelinCoreError != null;
    }

    public boolean isFinish() {
        return !isError();
    }

    public FinishMessage getFinishResult() {
        return this.finishMessage;
    }

    @Deprecated
    public BranelinSDKError getErrorResult() {
        return this.error;
    }

    public BranelinCoreError getBranelinCoreError(){
        return this.branelinCoreError;
    }


}
