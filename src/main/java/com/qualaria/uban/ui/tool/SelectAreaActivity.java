/*
 * Lets the user pick an area one level at a time and returns the chosen ids and names as the
 * activity result. onCreate reads the start type, the parent id and the deepest type from the
 * intent, then lists the children of the parent. Each tap goes to select, which stores the area in
 * mSelected by its type and then either lists that area's children or finishes. mAreas always
 * holds the list on screen in the adapter's order, so a tapped position maps straight to its Area.
 */
package com.qualaria.uban.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.ui.base.ActionBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：从area_parent_id的下级（类型area_type）开始逐级选择，选到类型area_deep或没有下级为止。
 * 结果：country_id、province_id、city_id、county_id（未选为0）以及province_name、city_name。
 */
public class SelectAreaActivity extends ActionBackActivity {
	private static final int TYPE_COUNTRY = 1;
	private static final int TYPE_PROVINCE = 2;
	private static final int TYPE_CITY = 3;
	private static final int TYPE_COUNTY = 4;

	/**
	 * This is the deepest area type to drill down to; reaching an area of this type ends the
	 * selection.
	 */
	private int mDeep;
	/** 已选的地区，下标为地区类型 */
	private Area[] mSelected = new Area[TYPE_COUNTY + 1];
	/**
	 * This country id is reported when no country was tapped; it stays 0 unless the list starts at
	 * provinces.
	 */
	private int mCountryId;
	private List<Area> mAreas = new ArrayList<Area>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		getSupportActionBar().setTitle(R.string.select_area);

		// With no extras, the list starts at the provinces under parent 1 and stops at cities.
		int type = getIntent().getIntExtra("area_type", TYPE_PROVINCE);
		int parentId = getIntent().getIntExtra("area_parent_id", 1);
		mDeep = getIntent().getIntExtra("area_deep", TYPE_CITY);
		// 从省开始选时，上级就是国家
		if (type == TYPE_PROVINCE) {
			mCountryId = parentId;
		}

		ListView listView = (ListView) findViewById(R.id.list_view);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(mAreas.get(position));
			}
		});
		showAreas(parentId);
	}

	/**
	 * Refills mAreas and the adapter's names from the same list, which keeps their positions in
	 * step for the click handler.
	 */
	private void showAreas(int parentId) {
		mAreas = Area.getAreas(parentId);
		mAdapter.clear();
		for (Area area : mAreas) {
			mAdapter.add(area.getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void select(Area area) {
		// Types outside 1 to 4 are not recorded, since they fall outside mSelected, but they still
		// drill down or finish below.
		if (area.getType() >= TYPE_COUNTRY && area.getType() <= TYPE_COUNTY) {
			mSelected[area.getType()] = area;
		}
		// Drills down only while the area is above the deepest type and has children. With the
		// defaults, for example, a province (type 2) shows its cities, and a city (type 3)
		// finishes at once with county_id 0.
		if (area.getType() < mDeep && !Area.getAreas(area.getId()).isEmpty()) {
			showAreas(area.getId());
			return;
		}
		Intent data = new Intent();
		data.putExtra("country_id", mSelected[TYPE_COUNTRY] != null ? mSelected[TYPE_COUNTRY].getId() : mCountryId);
		data.putExtra("province_id", idOf(TYPE_PROVINCE));
		data.putExtra("city_id", idOf(TYPE_CITY));
		data.putExtra("county_id", idOf(TYPE_COUNTY));
		data.putExtra("province_name", nameOf(TYPE_PROVINCE));
		data.putExtra("city_name", nameOf(TYPE_CITY));
		setResult(RESULT_OK, data);
		finish();
	}

	private int idOf(int type) {
		return mSelected[type] != null ? mSelected[type].getId() : 0;
	}

	private String nameOf(int type) {
		return mSelected[type] != null ? mSelected[type].getName() : "";
	}
}
