/*
 * Supplies the cells of a number grid stored row by row in a flat array, mWidth cells per row. In
 * skin 1 each cell is a coloured tile whose margins and corners depend on its four neighbours, so
 * equal adjacent numbers merge into one rounded region; any other skin shows a per-number image
 * instead. The static helpers map a number to its colour or image and give the non-negative modulo
 * used for the column tests.
 */
package com.galriria.getfourteen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberAdapter extends BaseAdapter{

    Context mContext;
    /**
     * Cell values in row-major order; mod(position, mWidth) is the column of a cell.
     */
    int[] mNumbers;
    /**
     * Columns per row; it must be positive, since mod divides by it.
     */
    int mWidth = 0;
    LayoutInflater mInflater;
    /**
     * 1 selects drawn coloured tiles; any other value selects image backgrounds.
     */
    int mSkin = 1;

    public NumberAdapter(Context context, int[] numbers, int width, int skin) {
        mContext = context;
        mNumbers = numbers;
        mWidth = width;
        mSkin  = skin;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mNumbers.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating a new view for each grid element
        View gridView = mInflater.inflate(R.layout.activity_gridtextview, null);
        TextView numv = gridView.findViewById(R.id.number);
        if (mSkin == 1) {
            numv.setBackgroundColor(getSquareColor(mNumbers[position]));
        }
        numv.setText(String.valueOf(mNumbers[position]));
        if (mSkin == 1) {
        // Each margin is 4, or 0 on a side whose neighbour holds the same number, so equal cells
        // touch and read as one block. Right needs the next cell equal and this cell not last in
        // its row: with mWidth 4, position 3 is column 3, so it keeps its margin even when
        // position 4, the first cell of the next row, is equal.
        int RM, LM, TM, BM;
        // Setting margins
        if (position < mNumbers.length - 1 && mNumbers[position] == mNumbers[position + 1] &&
                mod(position, mWidth) != mWidth - 1) {//Right - no margin on the row border, because that should be rounded too
        RM = 0;
    } else {
        RM = 4;
    }
        // The left test mirrors the right one: column 0 always keeps its margin, so with mWidth 4
        // position 4 is never joined to position 3.
        if (position > 0 && mNumbers[position] == mNumbers[position - 1] && mod(position, mWidth) != 0) {//Left
            LM = 0;
        } else {
            LM = 4;
        }
        // Top and bottom need no column test, since position - mWidth and position + mWidth are
        // the same column one row up or down; the bounds tests keep the index inside the array.
        if (position >= mWidth && mNumbers[position] == mNumbers[position - mWidth]) {//Top
            TM = 0;
        } else {
            TM = 4;
        }
        if (position < mNumbers.length - mWidth && mNumbers[position] == mNumbers[position + mWidth]) {//Bottom
            BM = 0;
        } else {
            BM = 4;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(LM, TM, RM, BM);//left, top, right, bottom
        numv.setLayoutParams(params);

            // Setting corner radii from the margins
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getSquareColor(mNumbers[position]));
            // Eight radii, x then y, for top-left, top-right, bottom-right and bottom-left; each
            // takes 4 times the margin of the side it touches, so an open corner rounds by 16 and
            // a corner stays square when either side joins an equal neighbour.
            float[] cornerR = new float[8];
            cornerR[0] = 4 * LM;
            cornerR[1] = 4 * TM;
            cornerR[2] = 4 * TM;
            cornerR[3] = 4 * RM;
            cornerR[4] = 4 * RM;
            cornerR[5] = 4 * BM;
            cornerR[6] = 4 * BM;
            cornerR[7] = 4 * LM;
            shape.setCornerRadii(cornerR);

            numv.setBackground(shape);

        // White text on black background
        if (mNumbers[position] == 14) {
            numv.setTextColor(Color.WHITE);
        }
    } else{
        // Image skins shrink the digit text to 0.5 so the image carries the number.
        numv.setTextSize(0.5F);
        int resID = getResIDforNumber(mNumbers[position]);
        numv.setBackgroundResource(resID);
    }
        return gridView;
    }

    // Functions to calculate modulo (% in Java is not real modulo)
    public static int mod(int x, int y)
    {
        // Java's % keeps the sign of x, so -1 % 4 is -1; adding y gives 3. y must not be 0.
        int result = x % y;
        return result < 0? result + y : result;
    }

    // Function to get number color
    public static int getSquareColor(int ord) {
        // Covers 1 to 20; anything else returns -1, which as an ARGB colour int is opaque white.
        switch (ord) {
            case 1:
                return Color.parseColor("#9CF6BA"); //green
            case 2:
                return Color.parseColor("#FFE6BD"); //light orange
            case 3:
                return Color.parseColor("#6BC4FF"); //blue
            case 4:
                return Color.parseColor("#61FFEB"); //light teal
            case 5:
                return Color.parseColor("#FFC0E2"); //pink
            case 6:
                return Color.parseColor("#FFA500"); //orange
            case 7:
                return Color.parseColor("#AA5DE6"); //purple
            case 8:
                return Color.parseColor("#BDFBFF"); //light blue
            case 9:
                return Color.parseColor("#F8F0FE"); //lavender
            case 10:
                return Color.parseColor("#B5FA00"); //yellow-green
            case 11:
                return Color.parseColor("#FF755C"); //orange red
            case 12:
                return Color.parseColor("#92EBFF"); //sky blue
            case 13:
                return Color.parseColor("#FFE1A1"); //blond
            case 14:
                return Color.parseColor("#000000"); //black
            case 15:
                return Color.parseColor("#00E29E"); //sea green
            case 16:
                return Color.parseColor("#9A4D23"); //brown
            case 17:
                return Color.parseColor("#FFD1A1"); //peachpuff
            case 18:
                return Color.parseColor("#FFFF88"); //yellow
            case 19:
                return Color.parseColor("#B17FE2"); //mauve
            case 20:
                return Color.parseColor("#DB6BAB"); //hot pink
        }
        return -1;
    }

    // Returns image resource ID for number
    public static int getResIDforNumber(int ord) {
        // Numbers outside 1 to 20 fall back to the image for 1.
        switch (ord) {
            case 1:
                return R.drawable.one;
            case 2:
                return R.drawable.two;
            case 3:
                return R.drawable.three;
            case 4:
                return R.drawable.four;
            case 5:
                return R.drawable.five;
            case 6:
                return R.drawable.six;
            case 7:
                return R.drawable.seven;
            case 8:
                return R.drawable.eight;
            case 9:
                return R.drawable.nine;
            case 10:
                return R.drawable.ten;
            case 11:
                return R.drawable.eleven;
            case 12:
                return R.drawable.twelve;
            case 13:
                return R.drawable.thirteen;
            case 14:
                return R.drawable.fourteen;
            case 15:
                return R.drawable.fifteen;
            case 16:
                return R.drawable.sixteen;
            case 17:
                return R.drawable.seventeen;
            case 18:
                return R.drawable.eighteen;
            case 19:
                return R.drawable.nineteen;
            case 20:
                return R.drawable.twenty;
        }
        return R.drawable.one;
    }
}
