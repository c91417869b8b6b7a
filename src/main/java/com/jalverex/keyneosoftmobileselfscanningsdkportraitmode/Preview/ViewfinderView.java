/*
 * Viewfinder overlay view whose onDraw returns at once, so the view paints nothing of its own.
 */
package com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View
{

  private static final int SCANNER_ALPHA[] = {
    0, 64, 128, 192, 255, 192, 
    128, 64
  };
  private Paint paint;
  private List possibleResultPoints;

  public ViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Flag value 1 is Paint.ANTI_ALIAS_FLAG, which smooths edges of anything drawn with this
    // paint.
    paint = new Paint(1);
    getResources();
    possibleResultPoints = new ArrayList(5);
  }
  
  public final void onDraw(Canvas canvas)
  {
    return;  
  }
}
