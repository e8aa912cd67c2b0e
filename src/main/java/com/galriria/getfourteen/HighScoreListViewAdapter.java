/*
 * Feeds a list view with high score rows, one per map in list, each map holding display strings
 * under "HSPosition", "HSPlayer" and "HSPoints". getView inflates the row layout only when no
 * recycled view is offered. It caches the row's child views in a ViewHolder stored as the view's
 * tag, so recycled rows skip the lookups.
 */
package com.galriria.getfourteen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HighScoreListViewAdapter extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap<String, String>> list;

    public HighScoreListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so IDs can't tell rows apart.
        return 0;
    }

    private class ViewHolder {
        TextView txtPosition;
        ImageView imgIcon;
        TextView txtPlayer;
        TextView txtPoints;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A null convertView means nothing can be recycled; otherwise its tag is the ViewHolder
        // set when it was first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.control_high_score, null);
            holder = new ViewHolder();
            holder.txtPosition = convertView.findViewById(R.id.hsTxtPosition);
            holder.imgIcon = convertView.findViewById(R.id.hsImg);
            holder.txtPlayer = convertView.findViewById(R.id.hsTxtName);
            holder.txtPoints = convertView.findViewById(R.id.hsTxtPoints);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = list.get(position);
        holder.txtPosition.setText(map.get("HSPosition"));
        holder.txtPlayer.setText(map.get("HSPlayer"));
        holder.txtPoints.setText(map.get("HSPoints"));

        // Matches the position as text, so "1" to "3" get crowns and anything else gets the user
        // icon; HSPosition must be present, since switching on a null string throws.
        switch (map.get("HSPosition")) {
            case "1":
                holder.imgIcon.setImageResource(R.drawable.crowngold256);
                break;
            case "2":
                holder.imgIcon.setImageResource(R.drawable.crownsilver256);
                break;
            case "3":
                holder.imgIcon.setImageResource(R.drawable.crownbronze256);
                break;
            default:
                holder.imgIcon.setImageResource(R.drawable.user256);
        }

        return convertView;
    }
}
