/*
 * Holds a campaign's pid and name, both starting empty, with a readable toString.
 */
package com.belvalin.event.campaign;

public class Campaign {
    public String pid = "";
    public String name = "";

    @Override
    public String toString() {
        return "Campaign{"
                + "pid='" + pid + '\''
                + ", name='" + name + '\''
                + '}';
    }
}
