package com.belvalin.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Base-N codec state: encoding fills buffer at pos and readers drain it from readPos, so 0 <=
 * readPos <= pos <= buffer.length while buffer is non-null.
 */
public abstract class AbstractCodec {

    private static IllegalStateException illegalEncoding(String charsetName, UnsupportedEncodingException e) {
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * A null array gives null. An unsupported charset surfaces as an unchecked
     * IllegalStateException naming the charset.
     */
    public static String newString(byte[] bytes, String charsetName) {
        try {
            return bytes == null ? null : new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw illegalEncoding(charsetName, e);
        }
    }


    public static String newStringUtf8(byte[] bytes) {
        return newString(bytes, "UTF-8");
    }


    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Byte used to pad output.
     */
    protected static final byte PAD = '=';

    /**
     * Current buffer holding the decoded data.
     */
    protected byte[] buffer;

    /**
     * Position where next byte read from the buffer will be.
     */
    private int readPos;

    /**
     * Position where next byte will be stored in the buffer.
     */
    protected int pos;

    /**
     * boolean flag to indicate the end of the stream has been reached.
     */
    protected boolean eof;

    /**
     * Block counter kept by subclasses; cleared on reset.
     */
    protected int modulus;

    private final int unencodedBlockSize;
    private final int encodedBlockSize;

    /**
     * Chunksize for encoding.
     * A value of zero or less implies no chunking of the encoded data.
     * Rounded down to nearest multiple of encodedBlockSize.
     */
    protected final int lineLength;

    /**
     * Size of chunk separator. Not used unless {@link #lineLength} > 0.
     */
    private final int lineSeparatorLength;

    protected AbstractCodec(final int unencodedBlockSize, final int encodedBlockSize,
                         final int lineLength, final int lineSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        final boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Rounds down to whole encoded blocks, e.g. 78 with blocks of 4 gives 76. A line length of
        // zero or less, or a separator length of zero or less, turns chunking off.
        // encodedBlockSize must be non-zero here.
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Current position in the line so that chunking can be implemented.
     */
    protected int currentLinePos;

    /**
     * @return the size of the buffer allocated on first use.
     */
    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * Allocates the buffer on first use, otherwise doubles it.
     */
    private void ensureCapacity() {
        // Only the first allocation resets both positions. Growth copies the whole array, so pos
        // and readPos stay valid.
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            pos = 0;
            readPos = 0;
        } else {
            final byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    /**
     * Extracts buffered data into the provided byte[] array, starting at position bPos, up to a maximum of bAvail bytes.
     * Returns how many bytes were actually extracted.
     *
     * @param b byte[] array to extract the buffered data into.
     * @param bPos position in byte[] array to start extraction at.
     * @param bAvail amount of bytes we're allowed to extract. We may extract fewer (if fewer are available).
     * @return The number of bytes successfully extracted into the provided byte[] array.
     */
    int readResults(final byte[] b, final int bPos, final int bAvail) {
        if (buffer != null) {
            final int len = Math.min(available(), bAvail);
            System.arraycopy(buffer, readPos, b, bPos, len);
            readPos += len;
            // Once fully drained the buffer is dropped, so available() reports 0 and the next
            // write starts a fresh buffer at position 0.
            if (readPos >= pos) {
                buffer = null; // everything has been read
            }
            return len;
        }
        // -1 only when eof is set and nothing is buffered. 0 means more output may still come.
        return eof ? -1 : 0;
    }

    /**
     * Decodes the byte[] containing containing characters in the alphabet.
     *
     * @param pArray A byte array containing Base-N character data
     * @return a byte array containing binary data
     */
    public byte[] decode(final byte[] pArray) {
        // Clears state left by an earlier call, so one instance can decode many arrays in
        // sequence.
        reset();
        // Null and empty input come back as the same reference, not a copy.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        decode(pArray, 0, pArray.length);
        // The data call must come first. The second call, with inAvail -1, marks the end of input.
        decode(pArray, 0, -1);
        // If nothing was ever buffered, pos and readPos are both 0 and the result is an empty
        // array.
        final byte[] result = new byte[pos - readPos];
        readResults(result, 0, result.length);
        return result;
    }

    abstract void decode(byte[] in, int inPos, int inAvail);

    /**
     * Resets this codec so it can be reused.
     */
    private void reset() {
        buffer = null;
        pos = 0;
        readPos = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @return The amount of buffered data available for reading.
     */
    int available() { // package protected for access from I/O streams
        return buffer != null ? pos - readPos : 0;
    }

    /**
     * Ensure that the buffer has room for <code>size</code> bytes
     *
     * @param size minimum spare space required
     */
    protected void ensureBufferSize(final int size){
        // Grows when the spare room past pos is smaller than size.
        if ((buffer == null) || (buffer.length < pos + size)){
            ensureCapacity();
        }
    }

    protected abstract boolean isInAlphabet(final byte octet);

    /**
     * Tests a given byte array to see if it contains any characters within the alphabet or PAD.
     *
     * Intended for use in checking line-ending arrays
     *
     * @param arrayOctet
     *            byte array to test
     * @return {@code true} if any byte is a valid character in the alphabet or PAD; {@code false} otherwise
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (PAD == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Calculates the amount of space needed to encode the supplied array.
     *
     * @param pArray byte[] array which will later be encoded
     *
     * @return amount of space needed to encode the supplied array. Returns a long since a max-len array will require > Integer.MAX_VALUE
     */
    public long getEncodedLength(final byte[] pArray) {
        // Calculate non-chunked size - rounded up to allow for padding
        // cast to long is needed to avoid possibly overflowing arithmetic
        final long len = ((pArray.length + unencodedBlockSize-1) / unencodedBlockSize) * (long) encodedBlockSize;
        // Example: 10 bytes with blocks 3 to 4 gives 4 blocks, so 16 bytes. With lineLength 76 and
        // a 2-byte separator that is 16 + 1 * 2 = 18. A null array throws NullPointerException.
        if (lineLength > 0) { // We're using chunking
            // Round up to nearest multiple
            return len + ((len + lineLength-1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }
}
