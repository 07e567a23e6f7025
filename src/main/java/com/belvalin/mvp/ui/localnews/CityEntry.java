/*
 * Holds one selectable city. Ordering uses sortKey alone, while equality and hashing use cityId,
 * sortKey and level, leaving cityName out.
 */
package com.belvalin.mvp.ui.localnews;

public class CityEntry implements Comparable {

    public String cityId = "";
    public String cityName = "";
    public String sortKey = "";

    public int level;

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a CityEntry throws ClassCastException.
        return sortKey.compareTo(((CityEntry) another).sortKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityEntry that = (CityEntry) o;

        if (level != that.level) return false;
        if (cityId != null ? !cityId.equals(that.cityId) : that.cityId != null) return false;
        // A null sortKey equals only another null sortKey.
        return !(sortKey != null ? !sortKey.equals(that.sortKey) : that.sortKey != null);

    }

    @Override
    public int hashCode() {
        int result = cityId != null ? cityId.hashCode() : 0;
        result = 31 * result + (sortKey != null ? sortKey.hashCode() : 0);
        // Uses the same three fields as equals, so equal entries hash alike.
        result = 31 * result + level;
        return result;
    }

}
