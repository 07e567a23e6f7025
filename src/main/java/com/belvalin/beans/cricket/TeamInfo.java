/*
 * Plain holder for one team in a cricket match, with its score.
 */
package com.belvalin.beans.cricket;

public class TeamInfo {
    public String teamId;
    public String name;
    public String shortName;
    public String logo;
    public String score;
}
