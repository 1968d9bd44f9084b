/*
 * Feeds a swipeable list of notices. Each front row shows a user name followed by a status phrase,
 * and a back view on the right holds a delete control. Tapping delete removes the notice from
 * TaNoticeDao and posts a TaNoticeDeleteEvent on the default EventBus. The adapter's own list
 * changes only when updateData replaces it, which also redraws the list.
 */
package com.qualaria.uban.ui.ta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.event.TaNoticeDeleteEvent;
import com.qualaria.uban.util.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TaNoticeAdapter extends SlideBaseAdapter {
    private List<TaNotice> listData;
    private String[] statusTexts;

    public TaNoticeAdapter(Context context,List<TaNotice> listData) {
        super(context);
        this.listData = listData;
        statusTexts = context.getResources().getStringArray(R.array.array_greet_notice);
    }

    public int getCount() {
        return listData == null?0:listData.size();
    }

    public TaNotice getItem(int position) {
        return listData == null?null:listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // The slide base class builds new rows. The text and delete views are then looked up
            // in the result on every bind.
            convertView = createConvertView(position);
        }
        TextView content = (TextView) ViewHolder.get(convertView, R.id.txtContent);
        TextView delete_tv = (TextView) ViewHolder.get(convertView,R.id.delete_tv);
        final TaNotice object = getItem(position);
        if(object != null){
            StringBuilder sb = new StringBuilder();
            sb.append(object.getUserName());
            // A recStatus outside the label array adds nothing and leaves just the user name. For
            // example, recStatus 1 appends the second label.
            if (object.getRecStatus() >= 0 && object.getRecStatus() < statusTexts.length) {
                sb.append(statusTexts[object.getRecStatus()]);
            }
            content.setText(sb.toString());
            // Binding the listener again each time keeps the captured notice tied to this position
            // when rows are recycled.
            delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notice is deleted from the database first and its id is then announced.
                    // listData stays as it is until updateData is called.
                    TaNoticeDao.getInstance().deleteTaNotice(object.getId());
                    EventBus.getDefault().post(new TaNoticeDeleteEvent(object.getId()));
                }
            });
        }
        return convertView;
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        return super.getSlideModeInPosition(position);
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_ta_notice;
    }

    @Override
    public int getLeftBackViewId(int position) {
        // Only the right side has a back layout; the left returns 0.
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.row_item_delete;
    }
    public void updateData(List<TaNotice> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }
}
