/*
 * Pairs an integer message type with an optional payload object; the one-argument constructor
 * leaves the payload null.
 */
package com.valderia.core.event_bus;

import com.IPublic;

public class SDKEventBusMsgInfo implements IPublic {

    private int msgType;
    private Object object;

    public SDKEventBusMsgInfo(int msgType) {
        this(msgType, null);

    }

    public SDKEventBusMsgInfo(int msgType, Object obj) {
        this.msgType = msgType;
        this.object = obj;
    }

    public int getMsgType() {
        return msgType;
    }

    public Object getObject() {
        return object;
    }

}
