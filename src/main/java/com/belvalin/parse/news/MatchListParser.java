/*
 * Converts a JSON array of cricket matches into MatchInfo objects, reading two teams, a "batting"
 * score, a "bowling" score and a venue for each entry. Once all entries are parsed, the raw array
 * is handed to CricketJsonWriter to save asynchronously. Scores are routed to teams by id rather
 * than by position. A null array gives an immutable empty list and saves nothing.
 */
package com.belvalin.parse.news;

import com.belvalin.beans.cricket.MatchInfo;
import com.belvalin.beans.cricket.TeamInfo;
import com.belvalin.mvp.ui.main.newslist.utils.CricketJsonWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchListParser {
	
	public List parseMatches(JSONArray matchList){
		
		List parsedMatchList;
		
		if(matchList == null ){
			parsedMatchList = Collections.emptyList();
		}else{
			parsedMatchList = new ArrayList<MatchInfo>();
			JSONObject itemJsonObject;
			MatchInfo matchInfo;
			for(int index = 0; index < matchList.length();index++){
				itemJsonObject = matchList.optJSONObject(index);
				matchInfo = new MatchInfo();
				matchInfo.id = itemJsonObject.optString("id");
				matchInfo.startTime = itemJsonObject.optString("start_time");
				matchInfo.endTime = itemJsonObject.optString("end_time");
				matchInfo.expireTime = itemJsonObject.optString("exp_end_time");
				matchInfo.state = itemJsonObject.optString("state");
				matchInfo.status = itemJsonObject.optString("status");
				matchInfo.team1 = parseTeam(itemJsonObject.optJSONObject("team1"));
				matchInfo.team2 = parseTeam(itemJsonObject.optJSONObject("team2"));
				InningScore inning1Score = parseScore(itemJsonObject, "batting");
				InningScore inning2Score = parseScore(itemJsonObject, "bowling");
				
				// Example: team1 id "7" and batting id "7" give team1 the batting score and team2
				// the bowling score. Any other batting id swaps them.
				if(matchInfo.team1.teamId.equals(inning1Score.id)){
					matchInfo.team1.score = inning1Score.score;
					matchInfo.team2.score = inning2Score.score;
				}else{
					matchInfo.team1.score = inning2Score.score;
					matchInfo.team2.score = inning1Score.score;
				}
				
				matchInfo.venue = formatVenue(itemJsonObject.optJSONObject("venue"));
				matchInfo.videoUrl = itemJsonObject.optString("video_url", "");
				parsedMatchList.add(matchInfo);
			}
			// Runs only for a non-null array, and only after every entry has been added.
			CricketJsonWriter.saveJsonAsync(matchList);
		}
		
		return parsedMatchList;

	}
	
	/**
	 * Without a "score" object, the returned InningScore keeps a null id and a null score, so both
	 * teams end up with null scores.
	 */
	private InningScore parseScore(JSONObject itemJsonObject,
			String scoreType) {
		InningScore score = new InningScore();
		JSONObject scoreJsonObject = itemJsonObject.optJSONObject("score");
		if(scoreJsonObject != null){
			score.score = breakBeforeParen(scoreJsonObject.optJSONObject(scoreType).optString("score", ""));
			score.id = scoreJsonObject.optJSONObject(scoreType).optString("id", "");
		}
		return score;
	}
	
	/**
	 * Puts a line break before the first "(": for example, "245/6 (48.2)" splits into "245/6 " and
	 * "48.2)" and becomes "245/6 \n(48.2)". Only the first two parts are kept, so for "a(b(c" the
	 * result is "a\n(b".
	 */
	private String breakBeforeParen(String score){
		StringBuilder builder = new StringBuilder();
		if(score.contains("(")){
			String[] parts = score.split("\\(");
			if(parts != null){
				score = builder.append(parts[0]).append("\n(").append(parts[1]).toString();
			}
		}
		return score;
	}
	
	/**
	 * Joins the venue as "name, location". A missing key contributes an empty string on its side
	 * of the comma.
	 */
	private String formatVenue(JSONObject venueJsonObject) {
		return new StringBuilder()
		.append(venueJsonObject.optString("name"))
		.append(", ")
		.append(venueJsonObject.optString("location")).toString();
	}

	private TeamInfo parseTeam(JSONObject teamJsonObject) {
		
		TeamInfo teamInfo = new TeamInfo();
		teamInfo.teamId = teamJsonObject.optString("id");
		teamInfo.name = teamJsonObject.optString("name");
		teamInfo.shortName = teamJsonObject.optString("s_name");
		
		return teamInfo;
	}
	
	/**
	 * Pairs one side's score text with the team id it belongs to. It is used only to route scores
	 * to team1 or team2.
	 */
	static class InningScore{
		String id;
		String score;
	}

}
