// Stand-in for the Facebook SDK com.facebook.Profile (not served): plain stand-in, the local
// profile signed in by the stand-in LoginManager.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        // The profile is kept in memory only, unlike the SDK, which also caches it.
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("http://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
