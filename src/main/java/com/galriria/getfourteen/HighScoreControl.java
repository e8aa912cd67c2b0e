/*
 * A LinearLayout that inflates the high score row layout into itself and stores a rank, name and
 * points, which setData later writes into the row's views together with a rank icon.
 */
package com.galriria.getfourteen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HighScoreControl extends LinearLayout {

    private String mName;
    private int mPoints;
    private int mPosition;

    public HighScoreControl(Context context, AttributeSet attrs, int position, String name, int points)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.control_high_score, this);
        mPoints = points;
        mName = name;
        mPosition = position;
    }

    public void setData(View parentView)
    {
        // The position text is looked up in parentView, while name, points and icon are looked up
        // in this control, so parentView must contain hsTxtPosition.
        TextView textPosition = parentView.findViewById(R.id.hsTxtPosition);
        textPosition.setText(String.valueOf(mPosition));

        TextView textName = findViewById(R.id.hsTxtName);
        textName.setText(mName);
        TextView textPoints = findViewById(R.id.hsTxtPoints);
        textPoints.setText(String.valueOf(mPoints));

        ImageView imageView = findViewById(R.id.hsImg);

        // Ranks 1 to 3 get gold, silver and bronze crowns; any other rank, including 0 or
        // negatives, gets the user icon.
        switch (mPosition)
        {
            case 1:
                imageView.setImageResource(R.drawable.crowngold256);
                break;
            case 2:
                imageView.setImageResource(R.drawable.crownsilver256);
                break;
            case 3:
                imageView.setImageResource(R.drawable.crownbronze256);
                break;
            default:
                imageView.setImageResource(R.drawable.user256);
        }

    }
}
