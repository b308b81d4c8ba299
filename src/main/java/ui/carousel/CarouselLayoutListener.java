/*
 * Watches a view's bounds and, only when any edge moves, posts a task built with the carousel
 * layout manager, so unchanged layout passes schedule nothing.
 */
package ui.carousel;

import app.accessibility.TaggedRunnable;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
  public final CarouselLayoutManager carouselLayoutManager;

  public CarouselLayoutListener(CarouselLayoutManager carouselLayoutManager) {
    this.carouselLayoutManager = carouselLayoutManager;
  }

  @Override
  public void onLayoutChange(
      View v,
      int left,
      int top,
      int right,
      int bottom,
      int oldLeft,
      int oldTop,
      int oldRight,
      int oldBottom) {
    CarouselLayoutManager layoutManager = carouselLayoutManager;

    // Comparing all four edges filters out layout passes that leave the bounds unchanged.
    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
      // Posting runs the task after the current layout pass instead of inside it.
      v.post(new TaggedRunnable(13, layoutManager));
    }
  }
  
}
