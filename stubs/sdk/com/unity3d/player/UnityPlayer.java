package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (from the engine's exported classes.jar): the SDK's way back
 * into the game. Each message is printed to stdout and recorded, so a run can be read and checked.
 */
public class UnityPlayer {

    /** Every message sent, as "object.method(value)", oldest first. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String value) {
        String line = gameObject + "." + method + "(" + value + ")";
        sentMessages.add(line);
        System.out.println("[unity] " + line);
    }
}
