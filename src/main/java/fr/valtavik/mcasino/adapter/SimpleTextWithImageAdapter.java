/*
 * Shows strings in the superclass's TextView rows, with a drawable taken from a parallel array of
 * resource ids on the left of each. Without a size, the drawable keeps its intrinsic bounds. With
 * a width and height, it is scaled to fit inside that box while keeping its aspect ratio. The row
 * position is stored in the TextView's tag so that a view already set up for that position is not
 * redone.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.valtavik.mcasino.utils.ToolBox;

public class SimpleTextWithImageAdapter  extends ArrayAdapter<String>{
    
    /**
     * A value of -1 in both fields means no target size was given.
     */
    int mWidth = -1;
    int mHeight = -1;

    Context mContext;
    /**
     * Indexed by position in step with the string array, so it needs at least as many entries.
     */
    Integer[] mResIDs;
    
    public SimpleTextWithImageAdapter(Context context, int resource, String[] objects, Integer[] logos) {
        super(context, resource, objects);
        mContext = context;
        mResIDs = logos;
    }
    
    public SimpleTextWithImageAdapter(Context context, int resource, String[] objects, Integer[] logos, int width, int height) {
        super(context, resource, objects);
        mContext = context;
        mResIDs = logos;
        mWidth = width;
        mHeight = height;
    }

    private int getImageResID(int position) {
        return mResIDs[position];
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row layout passed as resource to have a TextView as its root.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        if(tv.getTag() == null || ((Integer) tv.getTag()) != position) {

          // If only one of width and height is -1, neither branch runs and no drawable is set, yet
          // the position tag is still stored below.
          if (mWidth == -1 && mHeight == -1) {
              //Default behaviour
              tv.setCompoundDrawablesWithIntrinsicBounds(getImageResID(position), 0, 0, 0);
              tv.setCompoundDrawablePadding((int) ToolBox.convertDpToPixel(5,mContext));
          } else if (mWidth != -1 && mHeight != -1) {
              //more customization
              tv.setCompoundDrawablePadding((int) ToolBox.convertDpToPixel(10,getContext()));

              Drawable leftDrawable = null;

              // An id of 0 leaves leftDrawable null, which clears any left drawable on the view.
              if (getImageResID(position) != 0){
                 leftDrawable = parent.getContext().getResources().getDrawable(getImageResID(position));
              }

              if (leftDrawable != null) {

                  // The drawable is fitted to the box along whichever side limits it. In a 100x50
                  // box (ratio 2), a 40x40 drawable (ratio 1) gets newWidth = 50*40/40 = 50,
                  // giving 50x50; an 80x20 drawable (ratio 4) gets newHeight = 100*20/80 = 25,
                  // giving 100x25.
                  float ratio = (float) mWidth / mHeight;
                  float drawableRatio = (float) leftDrawable.getIntrinsicWidth() / leftDrawable.getIntrinsicHeight();

                  if (ratio < drawableRatio) {
                      int newHeight = mWidth * leftDrawable.getIntrinsicHeight() / leftDrawable.getIntrinsicWidth();
                      leftDrawable.setBounds(0, 0, mWidth, newHeight);
                  } else if (ratio > drawableRatio) {
                      int newWidth = mHeight * leftDrawable.getIntrinsicWidth() / leftDrawable.getIntrinsicHeight();
                      leftDrawable.setBounds(0, 0, newWidth, mHeight);
                  } else {
                      leftDrawable.setBounds(0, 0, mWidth, mHeight);

                  }
              }

              // setCompoundDrawables uses the bounds set above, unlike the intrinsic-bounds call
              // in the default branch.
              tv.setCompoundDrawables(leftDrawable, null, null, null);
          }


            tv.setTag(position);

        }
        return tv;
    }

}
