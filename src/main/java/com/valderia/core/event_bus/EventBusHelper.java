/*
 * Gives each string key its own base message type, spaced by 10000: the first new key gets 10000,
 * the second 20000, and a repeated key gets its stored value.
 */
package com.valderia.core.event_bus;

import com.IPublic;

import java.util.HashMap;
import java.util.Map;

public class EventBusHelper implements IPublic {



    private static int currMaxBaseMsgType = 0;
    private static final Map<String, Integer> baseMsgTypeMap = new HashMap<String, Integer>();
    public static int getBaseMsgType(String key) {

        if (null == baseMsgTypeMap.get(key)) {

            currMaxBaseMsgType += 10000;
            baseMsgTypeMap.put(key, currMaxBaseMsgType);

        }
        return baseMsgTypeMap.get(key);

    }

}
