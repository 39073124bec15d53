package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Cocos2d-x / Creator 2.x's Cocos2dxJavascriptJavaBridge (engine library): scripts the
 * SDK hands to the JS engine are printed to stdout and recorded instead of being run.
 */
public class Cocos2dxJavascriptJavaBridge {

    /** Every script evaluated, oldest first. */
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        evaluated.add(script);
        System.out.println("[cocos2dx] " + script);
    }
}
