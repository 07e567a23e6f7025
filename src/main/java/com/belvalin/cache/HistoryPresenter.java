/*
 * Saves ImpressionEvent objects through a DatabaseProxy for RenderKeyStore, which the constructor
 * stores in the inherited database field; getDao returns that proxy's database cast to
 * RenderKeyStore.
 */
package com.belvalin.cache;

import com.belvalin.impression.ImpressionEvent;
import com.belvalin.storage.RenderKeyStore;
import com.belvalin.mvp.base.BaseDbPresenter;
import com.simple.database.task.DatabaseProxy;

/**
 * Presenter of content saving.
 */
public class HistoryPresenter extends BaseDbPresenter<ImpressionEvent> {
    public HistoryPresenter() {
        database = DatabaseProxy.create(RenderKeyStore.class);
    }

    public RenderKeyStore getDao() {
        return (RenderKeyStore) database.getDatabase();
    }

    @Override
    public void save(ImpressionEvent impression) {
        database.save(impression);
    }
}
