package com.simple.imagebrowser;

/**
 * Each field holds the value of the same-named field of R, so code can read the ids through R2.
 */
public final class R2 {
  public static final class id {
    public static final int imageView=R.id.imageView;
    public static final int progressBar=R.id.progressBar;
  }

  public static final class layout {
    public static final int image_item=R.layout.image_item;
  }
}
