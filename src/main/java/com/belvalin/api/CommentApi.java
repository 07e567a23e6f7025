/*
 * Wraps the article comment endpoints: posting a comment or reply, listing comments either plainly
 * or as hot and normal groups, liking a comment, and adding or removing a mood attitude. Comment
 * URLs go through buildUrl, so they carry the item's refresh_id and tag, while the attitude URLs
 * do not. Each call delivers its result to the listener or handler it was given, which also serves
 * as the error handler.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.api.parse.UserMapper;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentList;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.listener.ItemListener;
import com.belvalin.mvp.ui.comments.Mood;
import com.belvalin.mvp.ui.comments.presenter.CommentNetPresenter;
import com.belvalin.parse.comment.CommentArrayParser;
import com.belvalin.parse.comment.CommentListParser;
import com.belvalin.parse.comment.CommentParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApi extends BaseApi {

    private static CommentParser commentParser = new CommentParser();
    private static CommentArrayParser commentListParser = new CommentArrayParser();
    private static StatusParser defaultParser = StatusParser.getInstance();
    private static CommentListParser commentItemParser = new CommentListParser();

    /**
     * Returns null when readTag is empty, so no params are sent; with a tag, read_tag and a count
     * of "10" are sent as string params.
     */
    private Map buildCommentParams(String newsId, String readTag) {
        HashMap params = null;
        if (!TextUtils.isEmpty(readTag)) {
            params = new HashMap();
            params.put("read_tag", readTag);
            params.put("count", "10");
        }
        return params;
    }

    public void postComment(NewsItem item, Comment refer, String content, final ItemListener listener) {
        // The URL is built from the prepared comment's fields rather than from item directly, so
        // prepareComment decides the template, id, refresh_id and tag.
        final Comment comment = CommentNetPresenter.prepareComment(item, refer);
        String url = buildUrl(ApiEndpoints.apiV4Url + "articles/" + comment.template + "/" + comment.newsId + "/comments/", comment.contentUrl, comment.tagName);
        JSONObject params = new JSONObject();
        putJsonSafe(params, "content", content);
        putReplyInfo(params, comment);
        postRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The parsed server response is returned, not the prepared comment.
                Comment newItem = commentParser.parseComment(jsonObject);
                if (listener != null) {
                    listener.handle(null, newItem);
                }
            }
        }, listener);
    }

    public void fetchComments(NewsItem item, String readTag, final EventHandler handler) {
        String url = buildUrl(ApiEndpoints.apiV4Url + "articles/" + item.template + "/" + item.id + "/comments/",
                item.contentUrl, item.tagName);
        // Params go into the request's param map, and a null map from buildCommentParams is
        // skipped.
        getArrayRequestWithParams(Request.Method.GET, url, buildCommentParams(item.id, readTag), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (handler != null) {
                    handler.handle(null, commentListParser.parseComments(jsonArray));
                }
            }
        }, handler);
    }

    public void fetchMixedComments(NewsItem item, final EventHandler handler) {
        // Uses the version-3 base, while plain listing and posting use version 4.
        String temp = ApiEndpoints.apiV3Url + "articles/" + item.template + "/" + item.id + "/comments/mixed/";
        String url = buildUrl(temp, item.contentUrl, item.tagName);
        getRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (handler != null) {
                    // Built even when parts are missing: total_count defaults to 0, and the hot
                    // and normal lists come from CommentListParser.
                    CommentList comments = new CommentList();
                    comments.hotComments = commentItemParser.getHot(jsonObject);
                    comments.comments = commentItemParser.getNormal(jsonObject);
                    comments.commentCount = jsonObject.optInt("total_count", 0);
                    handler.handle(null, comments);
                }
            }
        }, handler);
    }

    public void postLike(NewsItem item, String id, final CardListener listener) {
        String path = ApiEndpoints.apiV3Url + "articles/" + item.template + "/" + item.id + "/comments/" + id + "/likes/";
        String url = buildUrl(path, item.contentUrl, item.tagName);
        // The like is a POST with no body; the comment id sits in the path, and the result is the
        // parsed status.
        getRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(listener != null) {
                    Boolean result = defaultParser.parseStatus(jsonObject);
                    listener.handle(null, result);
                }
            }
        }, listener);
    }

    public void postAttitude(NewsItem item, Mood mood, final CardListener listener) {
        // postAttitude and deleteAttitude build this same path and differ only in the HTTP method;
        // no refresh_id or tag is appended.
        String params = item.template + "/" + item.id + "/attitude/" + mood.getLabel() + "/";
        String url = ApiEndpoints.apiV2Url + "articles/" + params;
        getRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, defaultParser.parseStatus(jsonObject));
                }
            }
        }, listener);
    }

    /**
     * Sent as DELETE to the same URL as postAttitude for the given mood.
     */
    public void deleteAttitude(NewsItem item, Mood mood, final CardListener listener) {
        String params = item.template + "/" + item.id + "/attitude/" + mood.getLabel() + "/";
        String url = ApiEndpoints.apiV2Url + "articles/" + params;
        getRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, defaultParser.parseStatus(jsonObject));
                }
            }
        }, listener);
    }

    private void putReplyInfo(JSONObject params, Comment reply) {
        // Skips all reply fields when the replied-to user is missing or has no id, so a top-level
        // comment sends only its content.
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.id)) {
            return;
        }
        putJsonSafe(params, "reply_to", reply.user.id);
        putJsonSafe(params, "reply_to_comment_id", reply.id);
        putJsonSafe(params, "reply_to_comment_content", reply.content);
        if (reply.user.id.startsWith("-")) { // ids starting with "-" also send the full user info
            putJsonSafe(params, "reply_to_user_info", UserMapper.toJson(reply.user));
        }
    }
}
