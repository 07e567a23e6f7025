/*
 * Converts User objects to and from JSON, nesting the portrait URL under "avatar" then "origin" in
 * both directions. toJson is static, while fromJson needs an instance.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.User;

import org.json.JSONObject;

public class UserMapper {

    /**
     * Any exception from put is printed, and the partly filled object is still returned.
     */
    public static JSONObject toJson(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.id);
            json.put("gender", user.gender);
            json.put("name", user.name);
            json.put("token", user.token);
            json.put("source", user.source);
            JSONObject avatar = new JSONObject();
            avatar.put("origin", user.portraitUrl);
            json.put("avatar", avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public User fromJson(JSONObject json) {
        User user = new User();
        // A null input returns a default User rather than null.
        if (null != json) {
            user.id = json.optString("id");
            user.gender = json.optInt("gender");
            user.name = json.optString("name");
            user.token = json.optString("token");
            user.source = json.optString("source");
            // verified comes from "has_registered", a key that toJson does not write.
            user.verified = json.optBoolean("has_registered");
            JSONObject avatar = json.optJSONObject("avatar");
            if (null != avatar) {
                user.portraitUrl = avatar.optString("origin");
            }
        }
        return user;
    }

}
