/*
 * Binds greeting records to list rows showing avatar, name, age, height, city and a status label,
 * and opens a profile screen when a row is tapped. The isReceive flag given at construction
 * decides which user the tap opens and which greeting details go with it. Rows are recycled
 * through a holder stored in each view's tag.
 */
package com.qualaria.uban.ui.ta.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.ta.model.TaGreetBean;
import com.qualaria.uban.util.UserUtil;

import java.util.List;

public class TaGreetAdapter extends BaseAdapter {
    private Context context;
    private List<TaGreetBean> listData;
    /**
     * True for greetings this user received and false for ones they sent. It is read only inside
     * the click handler.
     */
    private boolean isReceive;
    /**
     * Status labels, indexed by a record's rcdStatus.
     */
    private String[] statusTexts;

    public TaGreetAdapter(Context context, List<TaGreetBean> listData, boolean isReceive) {
        this.listData = listData;
        this.context = context;
        this.isReceive = isReceive;
        statusTexts = context.getResources().getStringArray(R.array.array_greet_status);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public TaGreetBean getItem(int position) {
        return listData == null ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaGreetHolder holder = null;
        // A new row caches its child views in a holder kept as the view's tag. A recycled row
        // reuses that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_greet, null);
            holder = new TaGreetHolder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
            holder.txtHeight = (TextView) convertView.findViewById(R.id.txtHeight);
            holder.txtCity = (TextView) convertView.findViewById(R.id.txtCity);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            convertView.setTag(holder);
        } else {
            holder = (TaGreetHolder) convertView.getTag();
        }
        if (holder != null) {
            final TaGreetBean object = getItem(position);
            // The avatar follows the logged-in user's sex, not the record's: sex 1 shows the girl
            // drawable and any other value shows the boy drawable.
            holder.imgAvatar.setImageResource(MyApplication.getInstance().getLoginUser().getSex() == 1 ? R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
            holder.txtName.setText(object.getNickName());
            // The age number followed by the unit string, for example 26 and then the age_unit
            // text.
            holder.txtAge.setText(object.getAge() + context.getResources().getString(R.string.age_unit));
            holder.txtHeight.setText(UserUtil.getHeight(object.getHeight()));
            holder.txtCity.setText(Area.getCityString(object.getProvinceId(), object.getCityId()));
            // With three labels, rcdStatus 2 shows the third one, while -1 or 3 goes to the else
            // branch. Clearing the text there keeps a recycled row from showing the previous
            // record's status.
            if (object.getRcdStatus() >= 0 && object.getRcdStatus() < statusTexts.length) {
                holder.txtStatus.setText(statusTexts[object.getRcdStatus()]);
            } else {
                holder.txtStatus.setText("");
            }
            // A new listener is set on every bind so the captured record matches this position
            // even when the view was recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BasicInfoActivity.class);
                    // A received greeting opens the sender, passing the greet id, read flag and
                    // status. A sent greeting opens the recipient by toUserId and passes only the
                    // find type.
                    if (isReceive) {
                        intent.putExtra("userId", object.getUserId());
                        intent.putExtra(BasicInfoActivity.KEY_TYPE, BasicInfoActivity.TYPE_MATE_RECEIVE);
                        intent.putExtra("key_greet_id", object.getGreetId());
                        intent.putExtra("key_greet_is_read", object.getIsRead());
                        intent.putExtra("key_greet_status", object.getRcdStatus());
                    } else {
                        intent.putExtra("userId", object.getToUserId());
                        intent.putExtra(BasicInfoActivity.KEY_TYPE, BasicInfoActivity.TYPE_MATE_FIND);
                    }
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class TaGreetHolder {
        ImageView imgAvatar;
        TextView txtName;
        TextView txtAge;
        TextView txtHeight;
        TextView txtCity;
        TextView txtStatus;
    }
}
