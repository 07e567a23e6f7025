/*
 * Holds a news media item with text, two flags and a count; enabled starts true.
 */
package com.belvalin.event;

import com.belvalin.beans.NewsMedia;

public class MediaEntry {
	public NewsMedia media;
	public String text;
	public boolean enabled = true;
	public boolean flag;
	public int count;
}
