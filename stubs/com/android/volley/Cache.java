// Stand-in for the patched Volley (not served): com.android.volley.Cache. Responses are not kept
// (the app turns caching off); clear() empties the cache directory.
package com.android.volley;

import java.util.Map;

public interface Cache {

    void clear();

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
