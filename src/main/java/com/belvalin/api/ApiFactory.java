/*
 * Hands out API client objects. Every method constructs a fresh instance with no arguments, and
 * each get method and createError simply delegate to a create method, so two calls never return
 * the same object. Nothing is cached here; any state the clients share lives in their own static
 * fields, such as the parsers and the request sender held by BaseApi.
 */
package com.belvalin.api;

public final class ApiFactory {

    public static AccountApi createAccountApi() {
        return new AccountApi();
    }

    public static ArticleLoader createArticleLoader() {
        return new ArticleLoader();
    }

    /**
     * Same result as createArticleLoader: a new loader on each call rather than a shared one.
     */
    public static ArticleLoader getArticleLoader() { return createArticleLoader(); }

    public static PushApi createPushApi() {
        return new PushApi();
    }

    public static CategoryApi createCategoryApi() {
        return new CategoryApi();
    }

    public static CategoryApi getCategoryApi() { return createCategoryApi(); }

    public static CommentApi createCommentApi() {
        return new CommentApi();
    }

    public static ChannelApi createChannelApi() {
        return new ChannelApi();
    }

    public static FavoriteApi createFavoriteApi() {
        return new FavoriteApi();
    }

    public static FavoriteApi getFavoriteApi() { return createFavoriteApi(); }

    public static ArticleActionService createArticleActionService() {
        return new ArticleActionService();
    }

    public static ArticleActionService getArticleActionService() { return createArticleActionService(); }

    public static LogApi createLogApi() {
        return new LogApi();
    }

    public static LogApi getLogApi() { return createLogApi(); }

    public static AutoUpdateApi createAutoUpdateApi() {return new AutoUpdateApi(); }

    /**
     * Returns a new AutoUpdateApi through createAutoUpdateApi; no error object is involved.
     */
    public static AutoUpdateApi createError() { return createAutoUpdateApi(); }

    public static LocationApi createLocationApi() {
        return new LocationApi();
    }

    public static MediaApi createMediaApi() {
        return new MediaApi();
    }

    public static HeadlineApi createHeadlineApi() {
        return new HeadlineApi();
    }

    public static BindingApi createBindingApi() {
        return new BindingApi();
    }

    public static FeedbackApi createFeedbackApi() {
        return new FeedbackApi();
    }
}
