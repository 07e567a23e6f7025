package com.belvalin.beans;

/**
 * When a category was last refreshed, per language; refreshTime is in ms.
 */
public class CateRefresh {
    /**
     * cateName with lang identifies one row.
     */
    public String cateName;
    public String lang;
    public long refreshTime;
}
