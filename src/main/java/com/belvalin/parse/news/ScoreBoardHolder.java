/*
 * Gives each holder its own new ScoreBoard in a package-private field.
 */
package com.belvalin.parse.news;

public class ScoreBoardHolder {
	

	ScoreBoard scoreBoard = new ScoreBoard();
	

}
