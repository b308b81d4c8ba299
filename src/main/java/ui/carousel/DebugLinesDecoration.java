/*
 * Draws one straight debug line per item in the decorations list across the RecyclerView. When the
 * layout manager's A0() returns true, each line runs vertically at x = 0. Otherwise it runs
 * horizontally at y = 0. The line's ends come from the carousel axis, choosing different values
 * when orientation is 0 or anything else. The paint's width is read from a dimension resource on
 * every draw, and its colour is recomputed for each item.
 */
package ui.carousel;

import Z.I_2;
import Z.L_2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DebugLinesDecoration extends I_2 {
          /**
           * Shared paint reused across draws, so width and colour are overwritten on each call.
           */
          public final Paint paint;
          /**
           * Unmodifiable view over the list built in the constructor, so items cannot be added
           * through this field.
           */
          public final List decorations;

          @Override
          public final void c(Canvas c, RecyclerView parent) {
                    // The resource dimension replaces the constructor's 5px width on every draw.
                    this.paint.setStrokeWidth(parent.getResources().getDimension(2131165452));

                    for (KeylineItem decoration : (List<KeylineItem>) this.decorations) {
                              // Despite its name, this is the fixed cross-axis coordinate, x for
                              // vertical lines and y for horizontal ones, so each line lies on the
                              // canvas edge.
                              float strokeWidth = 0.0F;
                              // Blend magenta towards blue with a ratio of 0.
                              float inverseRatio = 1.0F - 0.0F;
                              // With ratio 0, each channel equals magenta's: alpha 255, red 255,
                              // green 0, blue 255, so strokeColor comes out as -65281.
                              float alpha = Color.alpha(-16776961) * 0.0F + Color.alpha(-65281) * inverseRatio;
                              float red = Color.red(-16776961) * 0.0F + Color.red(-65281) * inverseRatio;
                              float green = Color.green(-16776961) * 0.0F + Color.green(-65281) * inverseRatio;
                              float blue = Color.blue(-16776961) * 0.0F + Color.blue(-65281) * inverseRatio;
                              int strokeColor = Color.argb((int) alpha, (int) red, (int) green, (int) blue);
                              this.paint.setColor(strokeColor);
                              if (((CarouselLayoutManager) parent.getLayoutManager()).A0()) {
                                        CarouselAxis axis = ((CarouselLayoutManager) parent.getLayoutManager()).q;
                                        int position;
                                        // Orientation 0 starts the vertical line at 0; any other
                                        // orientation starts it at G().
                                        switch (axis.orientation) {
                                                  case 0:
                                                            position = 0;
                                                            break;
                                                  default:
                                                            position = axis.layoutManager.G();
                                        }

                                        float top = (float) position;
                                        axis = ((CarouselLayoutManager) parent.getLayoutManager()).q;
                                        // Orientation 0 ends at o; any other orientation ends at o
                                        // minus D().
                                        switch (axis.orientation) {
                                                  case 0:
                                                            position = axis.layoutManager.o;
                                                            break;
                                                  default:
                                                            L_2 layoutManager = axis.layoutManager;
                                                            position = layoutManager.o - layoutManager.D();
                                        }

                                        float bottom = (float) position;
                                        c.drawLine(strokeWidth, top, strokeWidth, bottom, this.paint);
                              } else {
                                        CarouselAxis axis = ((CarouselLayoutManager) parent.getLayoutManager()).q;
                                        int position;
                                        // Orientation 0 starts the horizontal line at E(); any
                                        // other orientation starts it at 0.
                                        switch (axis.orientation) {
                                                  case 0:
                                                            position = axis.layoutManager.E();
                                                            break;
                                                  default:
                                                            position = 0;
                                        }

                                        float left = (float) position;
                                        axis = ((CarouselLayoutManager) parent.getLayoutManager()).q;
                                        // Orientation 0 ends at n minus F(); any other orientation
                                        // ends at n.
                                        switch (axis.orientation) {
                                                  case 0:
                                                            L_2 layoutManager = axis.layoutManager;
                                                            position = layoutManager.n - layoutManager.F();
                                                            break;
                                                  default:
                                                            position = axis.layoutManager.n;
                                        }

                                        float right = (float) position;
                                        c.drawLine(left, strokeWidth, right, strokeWidth, this.paint);
                              }
                    }

          }

          /**
           * The paint starts at 5px width in magenta (-65281) before any draw.
           */
          public DebugLinesDecoration() {
                    this.paint = new Paint();
                    List keylines = new ArrayList();
                    this.decorations = Collections.unmodifiableList(keylines);
                    this.paint.setStrokeWidth(5.0F);
                    this.paint.setColor(-65281);
          }
}
