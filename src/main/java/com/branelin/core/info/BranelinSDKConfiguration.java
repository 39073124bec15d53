/*
 * Bundles a game content version with a string dictionary and flattens both into one map.
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.HashMap;
import java.util.Map;

/**
 * Application config, include game content version and custom dict.
 */
public class BranelinSDKConfiguration implements IPublic {

	String gameContentVersion = "";

	Map<String, String> map = new HashMap<>();

	public BranelinSDKConfiguration(String gameContentVersion) {
		this.gameContentVersion = gameContentVersion;
	}

	public BranelinSDKConfiguration(String gameContentVersion, Map<String, String> map) {
		this.gameContentVersion = gameContentVersion;
		// Stores the caller's map itself, so later changes made by the caller show up in
		// toMapContent.
		this.map = map;
	}

	public Map<String, Object> toMapContent() {
		Map<String, Object> map = new HashMap<>();
		map.put("gameContentVersion", gameContentVersion);
		// The "custom" entry is the field's map reference, not a copy. The one-argument
		// constructor leaves it as an empty HashMap.
		map.put("custom", this.map);
		return map;
	}

}
