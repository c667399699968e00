/*
 * Both maps are created once, final, and returned live, so callers fill them in place.
 * LinkedHashMap keeps insertion order, so iteration follows the order containers were added, and
 * both maps share the same tag keys.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The PIV containers a card holds, by tag (hex, e.g. 5FC102): their labels and sizes.
 */
public class ContainerInfoBean {

	private final Map<String, String> labels = new LinkedHashMap<String, String>();
	private final Map<String, Integer> sizes = new LinkedHashMap<String, Integer>();

	/** The label of each container held. */
	public Map<String, String> getLabels() {
		return labels;
	}

	/** The size in bytes of the content of each container held. */
	public Map<String, Integer> getSizes() {
		return sizes;
	}
}
