/*
 * Declares ScoreBoard, a class with no fields or methods.
 */
package com.belvalin.parse.news;

public class ScoreBoard {
	
}
