/*
 * Feeds a list of editable profile rows: titles come from a string resource array and values from
 * the caller, matched by position. Positions 0, 13, 26 and 35 render as section headings with no
 * click action. All other positions show name, value and arrow, plus a required marker for most
 * rows before 26, and report clicks to the ItemOnClick callback with their position.
 */
package com.qualaria.uban.ui.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.uban.R;

public class BasicInfoEditAdapter extends BaseAdapter {

    private String[] titles;
    private String[] values;
    private LayoutInflater inflater;
    private ItemOnClick itemOnClick;

    public BasicInfoEditAdapter(Context context, String[] values, ItemOnClick itemOnClick) {
        this.titles = context.getResources().getStringArray(R.array.array_basic_info_edit_title);
        this.values = values;
        this.itemOnClick = itemOnClick;
        this.inflater = LayoutInflater.from(context);
    }


    public interface ItemOnClick {
        void itemClick(int position);
    }


    @Override
    public int getCount() {
        // When the two arrays differ in length the list shows no rows, because getView indexes
        // both arrays by the same position.
        return titles != null && values != null && titles.length == values.length ? titles.length : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Row views are recycled, so each branch below must set the visibility of every child
        // view, or state from a previously bound row would remain.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_basic_info_edit, null);
            holder = new ViewHolder();
            holder.ic_necessary = (TextView) convertView.findViewById(R.id.ic_necessary);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
            holder.arrow_img = (TextView) convertView.findViewById(R.id.arrow_img);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Heading positions show only txt_title; their entry in values is not displayed.
        switch (position) {
            case 0:
            case 13:
            case 26:
            case 35:
                holder.ic_necessary.setVisibility(View.GONE);
                holder.txt_name.setVisibility(View.GONE);
                holder.txt_content.setVisibility(View.GONE);
                holder.arrow_img.setVisibility(View.GONE);
                holder.txt_title.setVisibility(View.VISIBLE);
                holder.txt_title.setText(titles[position]);
                // A recycled view may still carry an item row's listener, so headings clear it to
                // stay unclickable.
                convertView.setOnClickListener(null);
                break;
            default:
                holder.txt_name.setVisibility(View.VISIBLE);
                holder.txt_content.setVisibility(View.VISIBLE);
                holder.arrow_img.setVisibility(View.VISIBLE);
                holder.txt_title.setVisibility(View.GONE);

                holder.txt_name.setText(titles[position]);
                holder.txt_content.setText(values[position]);

                // Row 12 and rows after 26 keep the marker's space but hide it (INVISIBLE); rows 1
                // to 25 other than 12 show it.
                switch (position) {
                    case 12:
                        holder.ic_necessary.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        if (position < 26) {
                            holder.ic_necessary.setVisibility(View.VISIBLE);
                        } else {
                            holder.ic_necessary.setVisibility(View.INVISIBLE);
                        }
                        break;
                }

                // A fresh listener is set on each bind so a recycled view reports its current
                // position, which the final parameter lets the anonymous class capture.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemOnClick != null) {
                            itemOnClick.itemClick(position);
                        }
                    }
                });
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView ic_necessary;
        private TextView txt_name;
        private TextView txt_content;
        private TextView arrow_img;
        private TextView txt_title;
    }
}
