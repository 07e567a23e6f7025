/*
 * Queries and deletes rows of the NewsLikesStore table by news id and user id.
 */
package com.belvalin.mvp.base;

import com.belvalin.data.dao.NewsLikesStore;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;

import java.util.List;

public class UserNewsPresenter extends BaseDbPresenter {

    public UserNewsPresenter() {
        database = DatabaseProxy.create(NewsLikesStore.class);
    }

    /**
     * Removes every row for this news id, whatever its uid.
     */
    public void delete(String newsId) {
        super.delete("news_id=?", new String[] {newsId});
    }

    /**
     * email is matched against the uid column. The result is true when at least one row matches,
     * and a null callback drops it.
     */
    public void checkLiked(String email, String newsId, final ResultCallback callback) {
        database.query("uid = ? and news_id = ?", new String[] {email, newsId}, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleList((List) result);
            }

            public void handleList(List data) {
                boolean isLiked = false;
                if (null != data && data.size() > 0) {
                    isLiked = true;
                }

                if (null != callback) {
                    callback.onResult(isLiked);
                }
            }
        });
    }
}
