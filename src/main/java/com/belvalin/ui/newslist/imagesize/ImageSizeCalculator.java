/*
 * Singleton that works out the display size of a list image. Width is capped at screen width minus
 * 30dp, or at the image width converted from dp to pixels when that is smaller and the image width
 * is below the cached density value. Height is scaled to keep the image's aspect ratio.
 */
package com.belvalin.ui.newslist.imagesize;

import android.content.Context;
import android.graphics.Point;

import com.belvalin.beans.ImageItem;
import com.belvalin.utils.DeviceUtils;

public class ImageSizeCalculator {

  private static ImageSizeCalculator instance = new ImageSizeCalculator();
  /**
   * Caches DeviceUtils.getDensityDpi on first use; 0 means it has not been read yet.
   */
  int screenWidth;

  private ImageSizeCalculator() {
  }

  public static ImageSizeCalculator getInstance() {
    return instance;
  }

  /**
   * With density dpi 480, density 3 and a 1080 px screen, a 300x200 image gives 900 px width
   * (below 990), and height is 200*900/300 = 600.
   */
  public Point computeImageSize(Context context, ImageItem image) {
    if (screenWidth == 0) {
      screenWidth = DeviceUtils.getDensityDpi(context);
    }
    int width = image.width;
    int height = image.height;

    int margin = DeviceUtils.dpToPx(context, 30.0F);
    int maxWidth = DeviceUtils.getScreenSize(context).x - margin;

    if (width < screenWidth) {
      int realWidth = DeviceUtils.dpToPx(context, width);
      if (realWidth < maxWidth)
        maxWidth = realWidth;
    }

    int resultHeight = image.height * maxWidth / image.width;
    return new Point(maxWidth, resultHeight);
  }
}
