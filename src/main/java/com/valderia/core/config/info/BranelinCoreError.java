/*
 * Error value assembled through a nested Builder: newBuilder creates a Builder, which creates the
 * error at once. The chained setters write straight into that instance, and build hands it back.
 * There are two construction paths, an int client code and a string error domain, and toString
 * folds both sets of fields into one line.
 */
package com.valderia.core.config.info;

import com.IPublic;

import java.util.Locale;

public class BranelinCoreError implements IPublic {

    @Deprecated
    private BranelinCoreError(int errorCode) {
        this.clientCode = errorCode;
    }

    private BranelinCoreError(String errorDomain) {
        this.errorDomain = errorDomain;
    }

    @Deprecated
    private int clientCode;
    @Deprecated
    private String clientMessage;
    @Deprecated
    private Throwable exception;
    /**
     * Set by the string constructor or setErrorDomain; the int constructor leaves it null.
     */
    private String errorDomain;

    /**
     * domainCode and domainMessage stay 0 and null until the Builder sets them.
     */
    private int domainCode;
    private String domainMessage;

    public static class Builder implements IPublic {

        /**
         * The error is created in the Builder constructor, so build returns the same instance
         * every time, and setters called after build still change it.
         */
        BranelinCoreError error = null;

        @Deprecated
        public Builder(int errorCode) {
            this.error = new BranelinCoreError(errorCode);
        }

        public Builder(String errorDomain) {
            this.error = new BranelinCoreError(errorDomain);
        }

        public BranelinCoreError build() {
            return error;
        }

        @Deprecated
        public Builder setClientMessage(String clientMessgae) {
            this.error.clientMessage = clientMessgae;
            return this;
        }

        public Builder setDomainCode(int code) {
            this.error.domainCode = code;
            return this;
        }

        public Builder setDomainMessage(String message) {
            this.error.domainMessage = message;
            return this;
        }

        @Deprecated
        public Builder setErrorDomain(String domain) {
            this.error.errorDomain = domain;
            return this;
        }

        @Deprecated
        public Builder setException(Throwable ex) {
            this.error.exception = ex;
            return this;
        }

    }

    public static Builder newBuilder(String errorDomain){
        return new Builder(errorDomain);
    }

    @Deprecated
    public static Builder newBuilder(int errorCode){
        return new Builder(errorCode);
    }

    /**
     * Errors carry the value strings, which differ from the constant names, e.g.
     * "BranelinErrorDomainClient".
     */
    public static class BranelinSDKErrorDomain implements IPublic {
        /**
         * 系统的错误域
         */
        public static final String BranelinErrorDomainSystem = "BranelinErrorDomainSystem";
        /**
         * SDK 客户端的错误域
         */
        public static final String BranelinSDKErrorDomainSDKClient = "BranelinErrorDomainClient";
        /**
         * SDK 服务器的错误域
         */
        public static final String BranelinSDKErrorDomainSDKServer = "BranelinErrorDomainServer";

    }

    @Deprecated
    public int getClientCode() {
        return clientCode;
    }

    @Deprecated
    public String getClientMessage() {
        return clientMessage;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    @Deprecated
    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {

        // The domainMsg slot shows the exception text when one is set, otherwise domainMessage.
        // For a domain-built error with domainCode 3, message "timeout" and no client fields, the
        // result reads Error: null (code: 0, domain: ..., domainCode: 3, domainMsg: timeout).
        // Locale.getDefault controls how the numbers are formatted.
        return String.format(Locale.getDefault(), "Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
                clientMessage,
                clientCode,
                errorDomain,
                domainCode,
                exception!=null ? exception.toString() : domainMessage
        );

    }
}
