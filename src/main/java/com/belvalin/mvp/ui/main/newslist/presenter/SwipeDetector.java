/*
 * Records raw screen coordinates at touch down and touch up, and reports whether that gesture
 * passes a fixed 30 px vertical threshold.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.view.MotionEvent;

public class SwipeDetector {
  private int touchDownX;
  private int touchDownY;
  private int touchUpX;
  private int touchUpY;

  /**
   * Moves and cancels are ignored, so isSwipeUp compares the last down position with the last up
   * position.
   */
  public void onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = (int) event.getRawX();
        touchDownY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        touchUpX = (int) event.getRawX();
        touchUpY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_MOVE:
      default:
        break;
    }
  }

  public boolean isSwipeUp() {
    int deltaY = touchUpY - touchDownY;
    int deltaX = touchUpX - touchDownX;

    // Example: down at (100,200), up at (120,260) gives deltaY 60 and deltaX 20, under 30, so
    // true; raw Y grows toward the screen bottom.
    return deltaY > 30 && deltaX < deltaY / 2;
  }
}
