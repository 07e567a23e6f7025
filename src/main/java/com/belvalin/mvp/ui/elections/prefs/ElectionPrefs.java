/*
 * Keeps per-language voting state in a private SharedPreferences file named election_pref: whether
 * the English or Hindi vote was cast, which party was chosen in each language, and a share
 * timestamp. Every accessor reopens the same file through getPrefs, and every write uses apply(),
 * so it is saved asynchronously. getVotedParty picks the Hindi or English party according to the
 * current language.
 */
package com.belvalin.mvp.ui.elections.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.utils.LanguageManager;

public class ElectionPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("election_pref", Context.MODE_PRIVATE);
    }

    public static void markEnVoted(Context context) {
        getPrefs(context).edit().putBoolean("en_voted", true).apply();
    }
    public static void setVoteShareTime(Context context, long time) {
        getPrefs(context).edit().putLong("vote_share_time", time).apply();
    }

    public static void setEnVotedParty(Context context, String party){
    	getPrefs(context).edit().putString("en_voted_party", party).apply();
    }
    
    public static void markHiVoted(Context context) {
        getPrefs(context).edit().putBoolean("hi_voted", true).apply();
    }
    public static void setHiVotedParty(Context context, String party){
    	getPrefs(context).edit().putString("hi_voted_party", party).apply();
    }
    
    public static boolean isEnVoted(Context context) {
        return getPrefs(context).getBoolean("en_voted", false);
    }

    public static boolean isHiVoted(Context context) {
        return getPrefs(context).getBoolean("hi_voted", false);
    }
    
    public static String getHiVotedParty(Context context){
    	return getPrefs(context).getString("hi_voted_party", "");
    }

    public static String getEnVotedParty(Context context){
    	return getPrefs(context).getString("en_voted_party", "");
    }
    
    /**
     * Hindi is checked before English. If the language is neither, or no party was stored for it,
     * the result is an empty string.
     */
    public static String getVotedParty(Context Context){
    	String votedParty = "";
    	if(LanguageManager.getInstance().isHindi(Context)){
    		votedParty = getHiVotedParty(Context);
    	}else if(LanguageManager.getInstance().isEnglish(Context)){
    		votedParty = getEnVotedParty(Context);
    	}
		return votedParty; 
    }
    
    public static long getVoteShareTime(Context context) {
        // Returns 0 when no share time has been stored yet.
        return getPrefs(context).getLong("vote_share_time", 0);
    }
}
