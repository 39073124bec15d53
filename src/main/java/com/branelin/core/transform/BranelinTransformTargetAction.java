package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

/**
 * An object that fills itself from a source's common (JSON) and complex (object) data.
 */
public interface BranelinTransformTargetAction {

    void onGetData(JSONObject jsonObject, Map<String, Object> params);
}
