/*
 * Keeps favorite and unfavorite actions as JSON drafts in a local table and replays them later.
 * saveDraft stores a draft; reSendFavoriteDraft loads every draft and syncDrafts sends each one to
 * the server by its action, deleting the draft once the server answers, whether or not it reported
 * an error.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.data.dao.FavDraftTable;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class OfflineFavoritePresenter extends BasePresenter {

    protected static FavoriteApi favApi = ApiFactory.getFavoriteApi();// 修改收藏状态
    protected static DatabaseProxy draftDatabase = DatabaseProxy.create(FavDraftTable.class);


    public OfflineFavoritePresenter() {

    }


    /**
     * optString yields an empty string for a missing key, so a draft without a known action falls
     * to the last branch and is dropped without a request.
     */
    private void syncDrafts(List drafts) {
        for (Object obj : drafts) {
            JSONObject draft = (JSONObject) obj;
            if (draft.optString("action").equals("fav")) {
                sendFavDraft(draft);
            } else if (draft.optString("action").equals("unfav")) {
                sendUnfavDraft(draft);
            } else {
                deleteDraft(draft);
            }
        }
    }

    private void sendFavDraft(final JSONObject draft) {
        String freshId = draft.optString("fresh_id");
        String extParams = draft.optString("ext_params");
        // The draft is removed in the callback even when err is set, so a failed send is not
        // retried.
        favApi.addFavorite(freshId, extParams, draft, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError err, Boolean result) {
                deleteDraft(draft);
            }
        });
    }

    private void sendUnfavDraft(final JSONObject draft) {
        String newsId = draft.optString("article_id");
        String contentType = draft.optString("article_type");
        String freshId = draft.optString("fresh_id");
        String extParams = draft.optString("ext_params");

        favApi.removeFavorite(newsId, freshId, extParams, contentType, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError err, Boolean result) {
                // After an unfav is sent, the item is also removed from the local favorites.
                deleteDraft(draft);
                // remove the item from the local favorites
                NewsPresenter.getInstance().deleteById(draft.optString("article_id"));
            }
        });
    }

    private void deleteDraft(JSONObject record) {
        // Drafts are deleted by news_id, so every draft for the same article goes, not only this
        // one.
        String newsId = record.optString("article_id");
        draftDatabase.delete("news_id=?", new String[]{newsId});
    }


    /**
     * save a favorite action as a draft to be sent later
     *
     * @param action fav or unfav
     */
    protected void saveDraft(NewsReadRecord dataRecord, String action) {
        JSONObject item = FavoriteApi.buildRecordJson(dataRecord);
        // A failure while adding these keys is only printed; the draft is still saved with
        // whatever keys made it in.
        try {
            item.put("action", action);
            item.put("fresh_id", dataRecord.freshId);
            item.put("ext_params", dataRecord.extParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        draftDatabase.save(item);
    }

    /**
     * send the saved fav and unfav drafts to the server
     */
    public void reSendFavoriteDraft() {
        draftDatabase.getAll(new ResultCallback<List<JSONObject>>() {
            @Override
            public void onResult(List result) {
                syncDrafts(result);
            }
        });
    }



}
