/*
 * Static factory that returns a new, empty HashMap typed by the caller.
 */
package com.renlalia.client;

import java.util.HashMap;

public class Maps {

	/**
	 * Key and value types are inferred from the assignment target.
	 */
	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
