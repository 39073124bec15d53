package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

/**
 * An object whose data can be copied into a {@link BranelinTransformTargetAction}.
 */
public interface BranelinTransformSourceAction {

    JSONObject getCommonData();

    Map<String, Object> getComplexData();
}
