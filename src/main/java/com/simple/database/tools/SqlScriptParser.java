package com.simple.database.tools;

import com.simple.database.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SqlScriptParser {

	public static List parseStatements(InputStream inputStream) throws IOException {
		// Buffered so that the reader's mark and reset work.
		final BufferedInputStream in = new BufferedInputStream(inputStream);
		final List list = new ArrayList();
		final StringBuffer buffer = new StringBuffer();
		try {
			final LookaheadReader reader = new LookaheadReader(in);
			// 0 = plain text, 1 = inside a quoted string, 2 = line comment, 3 = block comment
			byte state = 0;

			while (reader.hasNext()) {
				// Each byte becomes one char, so non-ASCII text is not decoded.
				final char c = (char) reader.read();
				if (state == 3) {
					// Matches when c is '*' and the next byte is '/', which is consumed.
					if (reader.matchAhead("*/")) {
						state = 0;
					}
					continue;
				}
				if (state == 2) {
					// The line break itself is dropped with the comment.
					if (isLineBreak(c)) {
						state = 0;
					}
					continue;
				}
				// Comment openers are only recognised outside quotes, and the second character is
				// consumed on a match.
				if (state == 0 && reader.matchAhead("/*")) {
					state = 3;
					continue;
				}
				if (state == 0 && reader.matchAhead("--")) {
					state = 2;
					continue;
				}
				if (state == 0 && c == 59) {
					list.add(buffer.toString().trim());
					buffer.setLength(0);
					continue;
				}
				// A doubled quote leaves and re-enters string state: for 'it''s', the quotes
				// switch state 1, 0, 1, 0, so all of it stays one string.
				if (state == 0 && c == 39) {
					state = 1;
				} else if (state == 1 && c == 39) {
					state = 0;
				}
				if (state == 0 || state == 1) {
					if (state == 0 && isWhitespace(c)) {
						// For "a \n\t b" this keeps one space, giving "a b"; leading whitespace is
						// dropped because the buffer is empty.
						if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != 32) {
							buffer.append(' ');
						}
					} else {
						buffer.append(c);
					}
				}
			}
		} finally {
			IOUtils.closeSilently(in);
		}
		// Keeps text after the last semicolon, such as a final statement with no terminator.
		if (buffer.length() > 0) {
			list.add(buffer.toString().trim());
		}
		return list;
	}

	private static boolean isLineBreak(final char c) {
		return c == 13 || c == 10;
	}

	private static boolean isWhitespace(final char c) {
		return c == 13 || c == 10 || c == 9 || c == 32;
	}

}
