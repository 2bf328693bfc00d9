/*
 * Extends HashMap, so fields are read with plain get calls, and is Serializable like its parent.
 */
package com.flyplay.a;

import java.util.HashMap;

/**
 * One purchasable item's details, each value as text under its key (for example "id", "name", "price").
 */
public class GamePayItem extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
