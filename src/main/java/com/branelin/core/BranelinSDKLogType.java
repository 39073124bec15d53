package com.branelin.core;

/**
 * Level of an SDK log event, sent as its "type" parameter.
 */
public enum BranelinSDKLogType {
    info("info"), warning("warning"), error("error");

    private final String name;

    BranelinSDKLogType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
