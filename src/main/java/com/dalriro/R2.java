/*
 * Groups integer resource ids under nested id, drawable and string classes. Each constant takes
 * its value from the field of the same name in the matching nested class of R, so code can refer
 * to these resources through R2.
 */
package com.dalriro;

public final class R2 {
  public static final class id {

    public static final int loading=R.id.loading;

    public static final int cover=R.id.cover;

    public static final int texture_view=R.id.texture_view;

    public static final int start=R.id.start;
    public static final int item_touch_helper_previous_elevation=R.id.item_touch_helper_previous_elevation;
    public static final int surfaceView=R.id.surfaceView;
  }

  public static final class drawable {
    public static final int video_loading=R.drawable.video_loading;

    public static final int click_video_pause_selector=R.drawable.click_video_pause_selector;
    public static final int news_video_loading=R.drawable.news_video_loading;
    public static final int news_video_pause=R.drawable.news_video_pause;
    public static final int news_video_play=R.drawable.news_video_play;
    public static final int click_video_play_selector=R.drawable.click_video_play_selector;
    public static final int gif_icon=R.drawable.gif_icon;
  }

  /**
   * Only these two string ids are listed here; any other string resource has to be read from R
   * directly.
   */
  public static final class string {
    public static final int empty_video_url=R.string.empty_video_url;
    public static final int app_name=R.string.app_name;
  }
}
