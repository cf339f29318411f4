/*
 * Builds the fixed end-of-list row: a short horizontal line, the list-end text, and a second short
 * line. These are centred in a horizontal LinearLayout with vertical padding. All sizes and the
 * shared grey colour come from resources. Everything is built once in the constructor, and the
 * view keeps no state of its own afterwards.
 */
package com.talretix.lexueui.view.recyclerview;

import com.talretix.lexueui.R;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


public class ListEndView extends LinearLayout{
    public ListEndView(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        Context context = getContext();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The dp50 dimension is used as both top and bottom padding, with no horizontal padding.
        setPadding(0,context.getResources().getDimensionPixelSize(R.dimen.dp50),0,context.getResources().getDimensionPixelSize(R.dimen.dp50));
        {
            View divider = new View(context);
            // Each line is a plain View sized dp10 wide by dp1 high, so only its background colour
            // shows.
            LayoutParams layoutParams = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dp10), context.getResources().getDimensionPixelSize(R.dimen.dp1));
            // The right margin spaces this first line away from the text.
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp5);
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color._CDCDCD, null));
            addView(divider);
        }

        {
            TextView hintText = new TextView(context);
            // The text uses the same colour as the lines. Its size is 12sp, since setTextSize with
            // a single float takes scaled pixels.
            hintText.setText(R.string.list_end);
            hintText.setTextSize(12f);
            hintText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color._CDCDCD, null));
            addView(hintText);
        }

        {
            View divider = new View(context);
            LayoutParams layoutParams = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dp10), context.getResources().getDimensionPixelSize(R.dimen.dp1));
            // Built the same way as the first line, including the margin on its right side.
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp5);
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color._CDCDCD, null));
            addView(divider);
        }
    }


}
