/*
 * Binds mate-search results to list rows showing avatar, name, age, height and city. Tapping a row
 * opens the BasicInfoActivity profile in find mode. Child views are cached in a holder stored as
 * each row's tag, so recycled rows skip the lookups.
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

import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.ta.model.TaMateSearchBean;
import com.qualaria.uban.util.UserUtil;

import java.util.List;

public class TaSearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<TaMateSearchBean> listData;

    public TaSearchResultAdapter(Context context,List<TaMateSearchBean> listData) {
        this.listData = listData;
        this.context = context;
    }

    public int getCount() {
        // A null list reports zero rows, so getView never reaches getItem's null branch.
        return listData == null?0:listData.size();
    }

    public TaMateSearchBean getItem(int position) {
        return listData == null?null:listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaSearchHolder holder = null;
        // The first use of a row inflates item_ta_search and fills the holder. Later binds read
        // the holder back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_search, null);
            holder = new TaSearchHolder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
            holder.txtHeight = (TextView) convertView.findViewById(R.id.txtHeight);
            holder.txtCity = (TextView) convertView.findViewById(R.id.txtCity);
            convertView.setTag(holder);
        }else{
            holder = (TaSearchHolder) convertView.getTag();
        }
        if(holder != null){
            final TaMateSearchBean object = getItem(position);
            // Unlike the greeting list, the avatar follows the result's own sex: 0 shows the girl
            // drawable and any other value shows the boy drawable.
            holder.imgAvatar.setImageResource(object.getSex() == 0 ? R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
            holder.txtName.setText(object.getNickName());
            // The age number with the unit string appended, for example 30 followed by the
            // age_unit text.
            holder.txtAge.setText(object.getAge() + context.getResources().getString(R.string.age_unit));
            // UserUtil and Area format the height and city text from the raw height and the
            // province and city ids.
            holder.txtHeight.setText(UserUtil.getHeight(object.getHeight()));
            holder.txtCity.setText(Area.getCityString(object.getProvinceId(),object.getCityId()));
            // Set again on every bind so the captured result matches the row's current position
            // after recycling.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,BasicInfoActivity.class);
                    // Only the user id and the find type are passed, because search results carry
                    // no greeting details.
                    intent.putExtra("userId", object.getUserId());
                    intent.putExtra(BasicInfoActivity.KEY_TYPE, BasicInfoActivity.TYPE_MATE_FIND);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class TaSearchHolder{
        ImageView imgAvatar;
        TextView txtName;
        TextView txtAge;
        TextView txtHeight;
        TextView txtCity;
    }
}
