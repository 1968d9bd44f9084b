/*
 * Collects mate search criteria (education, marital status, city, and min/max ranges for age,
 * height and weight) and hands them to the results screen as a TaSearchEvent posted on the default
 * EventBus. Each criterion is held as an index into a string-array resource, or as a province/city
 * id, and -1 means "not set". reset clears them all, and loadMySet copies the logged-in user's
 * saved mate preferences. The single-choice dialogs and onActivityResult set their labels
 * directly, while the range dialog writes its fields and then calls updateUI to redraw every
 * label. The search button validates the ranges before posting and finishing.
 */
package com.qualaria.uban.ui.ta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.event.TaSearchEvent;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.base.ActionBackActivity;
import com.qualaria.uban.ui.tool.SelectAreaActivity;
import com.qualaria.uban.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 * 
 */
public class TaSearchActivity extends ActionBackActivity implements View.OnClickListener {

	/**
	 * Labels that mirror the current selections; reset and updateUI rewrite them from the fields
	 * below.
	 */
	private TextView txtEdu, txtCity, txtMaritalStatus, txtHeight, txtWeight, txtAge;

	/**
	 * Display strings loaded once in onCreate. The selection fields are positions in these arrays,
	 * so updateUI needs them loaded before it runs.
	 */
	private String[] edus;
	private String[] marital;
	private String[] ages;
	private String[] heights;
	private String[] weights;

	/** 当期所选择学历信息 **/
	private int mEdu;
	/** 当期所选择城市信息 **/
	private int mProvinceId, mCityId;
	/** 当期所选择婚姻状况信息 **/
	private int mMarital;
	/** 当期所选择年龄信息 **/
	private int mMinAge, mMaxAge;
	/** 当期所选择身高信息 **/
	private int mMaxHeight, mMinHeight;
	/** 当期所选择体重信息 **/
	private int mMaxWeight, mMinWeight;

	/**
	 * Working range of the open two-list dialog. It is seeded from the matching pair of fields and
	 * copied back only on confirm, so cancelling leaves the saved selection as it was. The
	 * dialog's listeners share it, and each showTwoListDialog call resets it.
	 */
	private int minIndex, maxIndex;
	/**
	 * Strings listed by the open range dialog; minIndex and maxIndex are positions in this array.
	 */
	private String[] dialogContent;

	/**
	 * Selects which range showTwoListDialog edits and which pair of fields its confirm button
	 * writes back to.
	 */
	private static final int TYPE_AGE = 1;
	private static final int TYPE_HEIGHT = 2;
	private static final int TYPE_WEIGHT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.search);
		setContentView(R.layout.activity_ta_search);

		// initView calls reset, which writes to the labels, so it must run after setContentView;
		// reset does not read the arrays loaded below.
		initView();
		edus = getResources().getStringArray(R.array.array_mate_education);
		marital = getResources().getStringArray(R.array.array_marital);

		ages = getResources().getStringArray(R.array.array_age);
		heights = getResources().getStringArray(R.array.array_height);
		weights = getResources().getStringArray(R.array.array_weight);
	}

	/**
	 * Binds the labels, routes every row and the search button to onClick, and clears all
	 * criteria. The help toast appears only while the preference flag is set, and the flag is
	 * cleared before the toast shows, so later launches skip it.
	 */
	private void initView() {
		txtEdu = (TextView) findViewById(R.id.edu_tv);
		txtCity = (TextView) findViewById(R.id.city_tv);
		txtMaritalStatus = (TextView) findViewById(R.id.marital_tv);
		txtHeight = (TextView) findViewById(R.id.height_tv);
		txtWeight = (TextView) findViewById(R.id.weight_tv);
		txtAge = (TextView) findViewById(R.id.age_tv);

		findViewById(R.id.edu_rl).setOnClickListener(this);
		findViewById(R.id.city_rl).setOnClickListener(this);
		findViewById(R.id.marital_rl).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.weight_rl).setOnClickListener(this);
		findViewById(R.id.height_rl).setOnClickListener(this);
		findViewById(R.id.age_rl).setOnClickListener(this);

		reset();

		if (UbanSp.getInstance(this).shouldShowTaSearchHelp()) {
			UbanSp.getInstance(this).setShouldShowTaSearchHelp(false);
			ToastUtil.showToast(this, R.string.help_ta_search);
		}
	}

	/**
	 * Sets every criterion to -1 and blanks the labels. requestData in TaSearchResultFragment
	 * leaves out any parameter that is -1, so searching right after a reset sends no filters.
	 */
	private void reset() {
		txtEdu.setText("");
		txtCity.setText("");
		txtMaritalStatus.setText("");
		txtHeight.setText("");
		txtWeight.setText("");
		txtAge.setText("");

		mProvinceId = -1;
		mCityId = -1;
		mEdu = -1;
		mMarital = -1;
		mMaxAge = -1;
		mMinAge = -1;
		mMaxHeight = -1;
		mMinHeight = -1;
		mMaxWeight = -1;
		mMinWeight = -1;
	}

	/**
	 * Copies the logged-in user's stored mate preferences into the selection fields, then redraws.
	 * updateUI uses these values as array indices, so each one must be -1 or a valid position in
	 * the matching array.
	 */
	private void loadMySet() {
		User user = MyApplication.getInstance().getLoginUser();
		mProvinceId = user.getMateLivePrvc();
		mCityId = user.getMateLiveCity();
		mEdu = user.getMateEducation();
		mMarital = user.getMateMaritalStatus();
		mMaxAge = user.getMateAgeMax();
		mMinAge = user.getMateAgeMin();
		mMaxHeight = user.getMateHeightMax();
		mMinHeight = user.getMateHeightMin();
		mMaxWeight = user.getMateWeightMax();
		mMinWeight = user.getMateWeightMin();

		updateUI();
	}

	/**
	 * Redraws every label from the fields. Education and marital status are bounds-checked and
	 * blank when out of range. Each range shows "min ~ max", "min ~ " or "   ~ max" depending on
	 * which ends are set; for example, mMinAge=2 and mMaxAge=-1 gives ages[2] + " ~ ". Range
	 * indices are compared only with -1, so they must be -1 or valid positions.
	 */
	private void updateUI() {
		txtCity.setText(Area.getProvinceCityString(mProvinceId, mCityId));

		if (0 <= mEdu && mEdu < edus.length) {
			txtEdu.setText(edus[mEdu]);
		} else {
			txtEdu.setText("");
		}

		if (0 <= mMarital && mMarital < marital.length) {
			txtMaritalStatus.setText(marital[mMarital]);
		} else {
			txtMaritalStatus.setText("");
		}
		String contentAge = "";
		if (mMinAge != -1 && mMaxAge != -1) {
			contentAge = ages[mMinAge] + " ~ " + ages[mMaxAge];
		} else if (mMinAge != -1) {
			contentAge = ages[mMinAge] + " ~ ";
		} else if (mMaxAge != -1) {
			contentAge = "   ~ " + ages[mMaxAge];
		}

		txtAge.setText(contentAge);

		String contentHeight = "";
		if (mMinHeight != -1 && mMaxHeight != -1) {
			contentHeight = heights[mMinHeight] + " ~ " + heights[mMaxHeight];
		} else if (mMinHeight != -1) {
			contentHeight = heights[mMinHeight] + " ~ ";
		} else if (mMaxHeight != -1) {
			contentHeight = "   ~ " + heights[mMaxHeight];
		}
		txtHeight.setText(contentHeight);

		String contentWeight = "";
		if (mMinWeight != -1 && mMaxWeight != -1) {
			contentWeight = weights[mMinWeight] + " ~ " + weights[mMaxWeight];
		} else if (mMinWeight != -1) {
			contentWeight = weights[mMinWeight] + " ~ ";
		} else if (mMaxWeight != -1) {
			contentWeight = "   ~ " + weights[mMaxWeight];
		}

		txtWeight.setText(contentWeight);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_user_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu actions fall through to the superclass handler afterwards.
		if (item.getItemId() == R.id.reset) {
			reset();
		} else if (item.getItemId() == R.id.my_set) {
			loadMySet();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			dataCheck();
			break;
		case R.id.age_rl:
			showTwoListDialog(TYPE_AGE);
			break;
		case R.id.edu_rl:
			showSelectEduDialog();
			break;
		case R.id.height_rl:
			showTwoListDialog(TYPE_HEIGHT);
			break;
		case R.id.weight_rl:
			showTwoListDialog(TYPE_WEIGHT);
			break;
		case R.id.city_rl:
			// Opens the area picker with request code 4, which onActivityResult matches. The
			// extras are passed unchanged to SelectAreaActivity.
			Intent intent = new Intent(this, SelectAreaActivity.class);
			intent.putExtra("area_type", 2);
			intent.putExtra("area_parent_id", 1);
			intent.putExtra("area_deep", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.marital_rl:
			showSelectMaritalDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects a range only when both of its ends are set and min > max. It checks age, then
	 * height, then weight, and reports only the first failure. Otherwise it posts the criteria and
	 * closes. Only the city id is sent; the province id is not.
	 */
	private void dataCheck() {
		if (mMinAge != -1 && mMaxAge != -1 && mMinAge > mMaxAge) {
			ToastUtil.showMsg(this, R.string.invalid_age);
		} else if (mMinHeight != -1 && mMaxHeight != -1 && mMinHeight > mMaxHeight) {
			ToastUtil.showMsg(this, R.string.invalid_height);
		} else if (mMinWeight != -1 && mMaxWeight != -1 && mMinWeight > mMaxWeight) {
			ToastUtil.showMsg(this, R.string.invalid_weight);
		} else {
			// The constructor takes each max before its min; keep this argument order in step with
			// TaSearchEvent.
			EventBus.getDefault().post(
					new TaSearchEvent(mMaxAge, mMinAge, mMaxHeight, mMinHeight, mMaxWeight, mMinWeight, mCityId, mEdu,
							mMarital));
			// TaSearchResultFragment receives this post in onEventMainThread and starts a fresh
			// search.
			finish();
		}
	}

	/**
	 * Preselects position 1. Tapping an item stores its index, updates the label and dismisses, so
	 * there is no separate confirm step.
	 */
	private void showSelectEduDialog() {
		int checkItem = 1;
		new AlertDialog.Builder(this).setTitle(getString(R.string.select_education))
				.setSingleChoiceItems(edus, checkItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEdu = which;
						txtEdu.setText(edus[which]);
						dialog.dismiss();
					}
				}).setCancelable(true).create().show();
	}

	/**
	 * Works like the education dialog, with position 0 preselected, and writes to mMarital.
	 */
	private void showSelectMaritalDialog() {
		int checkItem = 0;
		new AlertDialog.Builder(this).setTitle(getString(R.string.select_marital))
				.setSingleChoiceItems(marital, checkItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMarital = which;
						txtMaritalStatus.setText(marital[which]);
						dialog.dismiss();
					}
				}).setCancelable(true).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 4 with RESULT_OK and a non-null Intent changes the city; a cancelled
		// picker keeps the previous selection. Missing ids default to 0, and the label is built as
		// "province-city" from the returned names.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			if (data != null) {
				int provinceId = data.getIntExtra("province_id", 0);
				int cityId = data.getIntExtra("city_id", 0);
				String province_name = data.getStringExtra("province_name");
				String city_name = data.getStringExtra("city_name");
				txtCity.setText(province_name + "-" + city_name);

				mProvinceId = provinceId;
				mCityId = cityId;
			}
		}
	}

	/**
	 * Shows a two-column picker for one range: the left list picks the min and the right list
	 * picks the max, both over the same array. The working indices start from the saved fields. An
	 * unknown type returns before any dialog is built.
	 */
	void showTwoListDialog(final int type) {
		String title;
		minIndex = -1;
		maxIndex = -1;
		switch (type) {
		case TYPE_AGE:
			title = getResources().getString(R.string.mate_info_age);
			dialogContent = getResources().getStringArray(R.array.array_age);

			minIndex = mMinAge;
			maxIndex = mMaxAge;
			break;
		case TYPE_HEIGHT:
			title = getResources().getString(R.string.mate_info_height);
			dialogContent = getResources().getStringArray(R.array.array_height);

			minIndex = mMinHeight;
			maxIndex = mMaxHeight;
			break;
		case TYPE_WEIGHT:
			title = getResources().getString(R.string.mate_info_weight);
			dialogContent = getResources().getStringArray(R.array.array_weight);

			minIndex = mMinWeight;
			maxIndex = mMaxWeight;
			break;
		default:
			return;
		}

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_two_listview);
		dialog.setCanceledOnTouchOutside(true);
		ListView listLeft = (ListView) dialog.findViewById(R.id.list_left);
		ListView listRight = (ListView) dialog.findViewById(R.id.list_right);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.text_title);
		txtTitle.setText(title);

		/**
		 * 设置提示信息
		 */
		final TextView txtContent = (TextView) dialog.findViewById(R.id.text_content);
		// The header uses the same three formats as updateUI for the current working range.
		String content = "";
		if (minIndex != -1 && maxIndex != -1) {
			content = dialogContent[minIndex] + " ~ " + dialogContent[maxIndex];
		} else if (minIndex != -1) {
			content = dialogContent[minIndex] + " ~ ";
		} else if (maxIndex != -1) {
			content = "   ~ " + dialogContent[maxIndex];
		}
		txtContent.setText(content);

		// Each row is a one-entry map keyed "value", which the SimpleAdapter binds to text_value
		// in item_text.
		List<Map<String, String>> valueList = new ArrayList<Map<String, String>>();
		for (int m = 0; m < dialogContent.length; m++) {
			Map<String, String> nameMap = new HashMap<String, String>();
			nameMap.put("value", dialogContent[m]);
			valueList.add(nameMap);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, valueList, R.layout.item_text, new String[] { "value" },
				new int[] { R.id.text_value });

		// Both lists share one adapter because they show identical items.
		listLeft.setAdapter(adapter);
		listRight.setAdapter(adapter);

		listLeft.setClickable(true);
		listRight.setClickable(true);
		// A left tap is accepted only if it does not exceed the chosen max. For example, with
		// maxIndex 5, tapping position 7 shows the alert and keeps minIndex, while tapping 3 sets
		// minIndex to 3 and the header to the strings at 3 and 5.
		listLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (maxIndex != -1 && position > maxIndex) {
					ToastUtil.showToast(TaSearchActivity.this, R.string.max_less_than_min_alert);
				} else {
					minIndex = position;
					String content = "";
					if (maxIndex != -1) {
						content = dialogContent[minIndex] + " ~ " + dialogContent[maxIndex];
					} else {
						content = dialogContent[minIndex] + " ~ ";
					}
					txtContent.setText(content);
				}
			}
		});

		// The mirror of the left list: a right tap is rejected when it falls below the current
		// min.
		listRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (minIndex != -1 && position < minIndex) {
					ToastUtil.showToast(TaSearchActivity.this, R.string.max_less_than_min_alert);
				} else {
					maxIndex = position;
					String content = "";
					if (minIndex != -1) {
						content = dialogContent[minIndex] + " ~ " + dialogContent[maxIndex];
					} else {
						content = "   ~ " + dialogContent[maxIndex];
					}
					txtContent.setText(content);
				}
			}
		});
		// With neither end chosen, confirm does nothing and the dialog stays open. Otherwise it
		// re-checks the order, copies only the ends that are set into this type's fields, redraws
		// through updateUI and dismisses.
		dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (maxIndex == -1 && minIndex == -1) {
					// nothing to do
				} else if (maxIndex != -1 && minIndex != -1 && maxIndex < minIndex) {
					ToastUtil.showToast(TaSearchActivity.this, R.string.max_less_than_min_alert);
				} else {
					if (minIndex != -1) {
						switch (type) {
						case TYPE_AGE:
							mMinAge = minIndex;
							break;
						case TYPE_HEIGHT:
							mMinHeight = minIndex;
							break;
						case TYPE_WEIGHT:
							mMinWeight = minIndex;
							break;
						default:
							break;
						}
					}
					if (maxIndex != -1) {
						switch (type) {
						case TYPE_AGE:
							mMaxAge = maxIndex;
							break;
						case TYPE_HEIGHT:
							mMaxHeight = maxIndex;
							break;
						case TYPE_WEIGHT:
							mMaxWeight = maxIndex;
							break;
						default:
							break;
						}
					}
					updateUI();
					dialog.dismiss();
				}
			}
		});

		// Cancel discards the working indices without touching the selection fields.
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
