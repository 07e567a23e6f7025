/*
 * Adds one-character lookahead to an InputStream: hasNext reads and holds the next byte, read
 * returns it, and matchAhead tests a string starting at the last character. matchAhead needs a
 * stream that supports mark and reset, such as a BufferedInputStream.
 */
package com.simple.database.tools;

import java.io.IOException;
import java.io.InputStream;

public class LookaheadReader {

	private final InputStream stream;
	/**
	 * True while peekedChar holds a byte that read has not yet returned.
	 */
	private boolean hasPeeked;
	private int peekedChar;

	public LookaheadReader(final InputStream inputStream) {
		this.stream = inputStream;
	}

	public boolean hasNext() throws IOException {
		if (!hasPeeked) {
			hasPeeked = true;
			peekedChar = stream.read();
		}
		return peekedChar != -1;
	}

	// Checks whether the current char plus the following ones spell the given text; consumes them on a match.
	public boolean matchAhead(final String text) throws IOException {
		if (text == null || text.length() == 0) {
			return false;
		}

		// Compares with the last character read or peeked, so after read() the first character is
		// the one just returned and only the rest come from the stream.
		if (text.charAt(0) != peekedChar) {
			return false;
		}

		final int length = text.length();
		stream.mark(length - 1);

		for (int i = 1; i < length; ++i) {
			if (stream.read() != text.charAt(i)) {
				stream.reset();
				return false;
			}
		}
		// Clearing the flag makes the next hasNext or read fetch the byte after the match.
		hasPeeked = false;
		return true;
	}

	public int read() throws IOException {
		if (!hasPeeked) {
			peekedChar = stream.read();
		}
		hasPeeked = false;
		return peekedChar;
	}

}
