/*
 * Cuts a string into consecutive pieces of at most maxChunkLength characters, in order, so joining
 * them rebuilds the source.
 */
package com.belvalin.utils.translate;

import java.util.ArrayList;
import java.util.List;

public class StringChunker {

    public static int maxChunkLength = 1000;

    public static List split(String source) {
        List results = new ArrayList();
        int len = source.length();
        if(len <= maxChunkLength) {
            results.add(source);
        } else {
            // With 1000 and length 2500: two full chunks, then the remainder 500 as a third.
            int batchSize = len / maxChunkLength;
            int startIndex = 0;
            int endIndex = 0;
            for(int i = 0; i < batchSize; i++) {
                endIndex = startIndex + maxChunkLength;
                results.add(source.substring(startIndex, endIndex));
                startIndex = endIndex;
            }
            if((len % maxChunkLength) > 0) {
                results.add(source.substring(startIndex, startIndex + (len % maxChunkLength)));
            }
        }
        return results;
    }
}
