package com.valderia.core.event_bus;

/**
 * Message types the core posts on the event bus. Each module takes its own range from
 * EventBusHelper.getBaseMsgType, so the values never clash.
 */
public interface SDKEventBusMsgType {

    /**
     * An online-time limit was reached; the payload is the limit's rule ("return" or "continue").
     */
    int ONLINE_TIME = EventBusHelper.getBaseMsgType("core");
}
