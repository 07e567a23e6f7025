/*
 * Holds one cricket match with its two teams, as plain public fields filled by callers.
 */
package com.belvalin.beans.cricket;

public class MatchInfo {
    public String id;

    public String status;
    public String venue;
    public String startTime;
    public String endTime;
    public String expireTime;
    public String state;
    public String score;
    public String note;

    public TeamInfo team1;
    public TeamInfo team2;
    public String videoUrl;

    @Override
    public String toString() {
        // The text is labelled CricketMatch and leaves out note and videoUrl; each team prints
        // through the toString TeamInfo inherits from Object.
        return "CricketMatch{" +
                "id='" + id + '\'' +
                ", team1=" + team1 +
                ", team2=" + team2 +
                ", status='" + status + '\'' +
                ", venue='" + venue + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", state='" + state + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
