/*
 * Deprecated helper that assembles an error description map. newBuilder seeds errorDomain, and the
 * with methods add domainCode and domainMessage and return the same builder for chaining. build
 * returns the builder's own map, so later with calls still change a map already handed out.
 * ERRORSERVE and ERRORCLIENT are ready-made domain strings.
 */
package com.valderia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * @deprecated 已经废弃
 */
@Deprecated
public class SdkErrorMap {
    public final static String ERRORSERVE = "serveError";
    public final static String ERRORCLIENT = "clientError";



    public static ErrorBuilder newBuilder(String errorDomain) {
        return new ErrorBuilder(errorDomain);
    }

    public static class ErrorBuilder {
        Map<String, Object> values;

        public ErrorBuilder(String errorDomain) {
            values = new HashMap<>();
            values.put("errorDomain", errorDomain);
        }

        public ErrorBuilder withDomainCode(int code) {
            values.put("domainCode", code);
            return this;
        }

        public ErrorBuilder withDomainMessage(String message) {
            values.put("domainMessage", message);
            return this;
        }

        public Map<String, Object> build() {
            return values;
        }
    }
}
