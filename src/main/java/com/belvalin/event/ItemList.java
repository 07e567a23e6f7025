package com.belvalin.event;

import java.util.List;

/**
 * Holds a total and an item list; withTotal sets only the total and leaves items null.
 */
public class ItemList {
	public int total;

	public List items = null;

	public static ItemList withTotal(int total) {
		ItemList list = new ItemList();
		list.total = total;
		return list;
	}
}
