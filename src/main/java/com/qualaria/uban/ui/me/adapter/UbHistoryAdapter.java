/*
 * Lists history entries, one row per UbHistoryBean in the supplied list, showing creation time,
 * bill description and a signed amount. getView reuses inflated rows through the tag-stored holder
 * and reads each bean through getItem.
 */
package com.qualaria.uban.ui.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.ta.adapter.UbHistoryBean;

import java.util.List;

public class UbHistoryAdapter extends BaseAdapter {
    private List<UbHistoryBean> listData;
    private Context context;

    public UbHistoryAdapter(Context context, List<UbHistoryBean> listData) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getItem and getView are not called.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public UbHistoryBean getItem(int i) {
        return listData == null ? null : listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        UbHistoryHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ub_history, null);
            holder = new UbHistoryHolder();

            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);
            holder.txtUb = (TextView) convertView.findViewById(R.id.txt_content);

            convertView.setTag(holder);
        } else {
            holder = (UbHistoryHolder) convertView.getTag();
        }

        if (holder != null) {
            UbHistoryBean bean = getItem(i);
            holder.txtDate.setText(bean.getCreateTime());
            holder.txtDesc.setText(bean.getBillDesc());
            // Positive amounts get an explicit plus sign, e.g. 5 shows "+5", while 0 shows "0" and
            // -3 shows "-3" from the number's own text.
            if (bean.getPayCount() > 0) {
                holder.txtUb.setText("+" + bean.getPayCount());
            } else {
                holder.txtUb.setText(String.valueOf(bean.getPayCount()));
            }
        }

        return convertView;
    }


    static class UbHistoryHolder {
        TextView txtDate;
        TextView txtDesc;
        TextView txtUb;
    }
}
