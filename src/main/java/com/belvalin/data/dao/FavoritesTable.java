package com.belvalin.data.dao;

import java.util.List;

/**
 * Favourite news kept on the device, in the news layout (NewsTable), keyed by id.
 */
public class FavoritesTable extends NewsTable {

    public FavoritesTable() {
        super("favorites");
    }

    /**
     * Latest added first.
     */
    public List listFavorites() {
        // No limit is passed, so every favourite row comes back in one list.
        return query(null, null, "rowid desc", null);
    }
}
