/*
 * Lets the user change profile fields one row at a time. FIELDS and OPTIONS are both indexed by
 * row and say which server parameter each row writes and which string array holds its choices.
 * showValues fills mValues from the logged-in user, and the adapter is built on that same array,
 * so changing an entry and calling notifyDataSetChanged redraws a row. A tap opens a choice list,
 * a text box, a date picker, the area picker or a test screen, and every save path ends in update.
 * EventBus events rebuild all rows when the user is refreshed, or fill one row when a test
 * finishes.
 */
package com.qualaria.uban.ui.me;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.event.TestResultUpdateEvent;
import com.qualaria.uban.event.UpdateUserInfoEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.helper.TestHelper;
import com.qualaria.uban.ui.base.ActionBackActivity;
import com.qualaria.uban.ui.me.adapter.BasicInfoEditAdapter;
import com.qualaria.uban.ui.tool.SelectAreaActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.TimeUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 编辑我的资料：每一行改一项，通过USER_UPDATE保存（参数名即User的字段名）。
 * 行的位置与R.array.array_basic_info_edit_title一致，0、13、26、35为分组标题
 */
public class BasicInfoEditActivity extends ActionBackActivity implements BasicInfoEditAdapter.ItemOnClick {
	/**
	 * The ROW_ constants are positions in FIELDS and OPTIONS. Moving a row in either array means
	 * changing the matching constant, the cases in intValue and the title array, all together.
	 */
	private static final int ROW_NICK_NAME = 1;
	private static final int ROW_BIRTHDAY = 3;
	private static final int ROW_AREA = 4;
	private static final int ROW_HOMETOWN = 16;
	private static final int ROW_RESIDENCE = 17;
	private static final int ROW_MATE_AREA = 27;
	private static final int ROW_EVALUATION = 37;
	private static final int ROW_ULTIMATE_VALUES = 38;
	private static final int ROW_TOOL_VALUES = 39;
	private static final int ROW_TEMPERAMENT = 40;
	private static final int ROW_EMOTION = 41;

	/** 每行对应的USER_UPDATE参数（地区行为省的参数），分组标题为null */
	private static final String[] FIELDS = {null, "nickName", "sex", "birthday", "provinceId", "education",
			"height", "weight", "salary", "maritalStatus", "childrenStatus", "housingStatus", "skinColor", null,
			"job", "unitProperty", "hometownProvince", "registeredResidencePrvc", "nation", "religiousBelief",
			"buildselfRating", "faceScoreselfRating", "carBuyingStatus", "smokeStatus", "drinkStatus",
			"lifeRestStatus", null, "mateLivePrvc", "mateEducation", "mateAgeMin", "mateAgeMax", "mateHeightMin",
			"mateHeightMax", "mateWeightMin", "mateWeightMax", null, "mateMaritalStatus", "evaluation",
			"ultimateValues", "toolValues", "temperamentTypes", "emotionAttachment"};

	/** 从列表中选择的行的选项（所存的值是选项的下标），其他行为0 */
	private static final int[] OPTIONS = {0, 0, R.array.array_sex, 0, 0, R.array.array_education,
			R.array.array_height, R.array.array_weight, R.array.array_income, R.array.array_marital,
			R.array.array_child, R.array.array_house, R.array.array_body_color, 0, R.array.array_job_type,
			R.array.array_company_type, 0, 0, R.array.array_nation, R.array.array_faith, R.array.array_body_form,
			R.array.array_face_value, R.array.array_car_buy, R.array.array_smoke, R.array.array_drink,
			R.array.array_live_habit, 0, 0, R.array.array_mate_education, R.array.array_age, R.array.array_age,
			R.array.array_height, R.array.array_height, R.array.array_weight, R.array.array_weight, 0,
			R.array.array_marital, 0, 0, 0, 0, 0};

	/**
	 * Holds one display string per row. Section-title rows hold "", and the text, date, area and
	 * test rows are set after the option loop in showValues.
	 */
	private String[] mValues;
	private BasicInfoEditAdapter mAdapter;
	/**
	 * Created once in onCreate, then shown and dismissed around each save.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info_edit);
		getSupportActionBar().setTitle(R.string.my_data);
		// Sized to match FIELDS so every row index is valid, and filled before it is handed to the
		// adapter.
		mValues = new String[FIELDS.length];
		showValues();
		mAdapter = new BasicInfoEditAdapter(this, mValues, this);
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
		// Registered here and unregistered in onDestroy, so the two onEventMainThread handlers
		// only run while the screen exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 用当前用户的资料填写各行
	 */
	private void showValues() {
		// The loop fills section-title rows with "" and every choice row from its stored index;
		// the remaining rows need their own formatting and are set one by one afterwards.
		User user = MyApplication.getInstance().getLoginUser();
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i] == null) {
				mValues[i] = "";
			} else if (OPTIONS[i] != 0) {
				mValues[i] = option(OPTIONS[i], intValue(user, i));
			}
		}
		mValues[ROW_NICK_NAME] = orNotSet(user.getNickName());
		// The birthday is kept in seconds, and a value of 0 or less counts as not set.
		mValues[ROW_BIRTHDAY] = user.getBirthday() > 0 ? TimeUtils.sk_time_s_long_2_str(user.getBirthday())
				: getString(R.string.not_set);
		// Each area row joins a province id and a city id into one string; an empty result shows
		// not_set.
		mValues[ROW_AREA] = orNotSet(Area.getProvinceCityString(user.getProvinceId(), user.getCityId()));
		mValues[ROW_HOMETOWN] = orNotSet(Area.getProvinceCityString(user.getHometownProvince(), user.getHometownCity()));
		mValues[ROW_RESIDENCE] = orNotSet(Area.getProvinceCityString(user.getRegisteredResidencePrvc(),
				user.getRegisteredResidenceCity()));
		mValues[ROW_MATE_AREA] = orNotSet(Area.getProvinceCityString(user.getMateLivePrvc(), user.getMateLiveCity()));
		mValues[ROW_EVALUATION] = orNotSet(user.getEvaluation());
		// The test result rows show whatever TestHelper formats, with no not_set fallback here.
		mValues[ROW_ULTIMATE_VALUES] = TestHelper.getUltimateValuesShow(user.getUltimateValues());
		mValues[ROW_TOOL_VALUES] = TestHelper.getInstrumentalValuesShow(user.getToolValues());
		mValues[ROW_TEMPERAMENT] = TestHelper.getTemperamentTypeShow(user.getTemperamentTypes());
		mValues[ROW_EMOTION] = TestHelper.getEmotionAttachmentTypeShow(user.getEmotionAttachment());
	}

	/**
	 * 从列表中选择的行的当前值（选项下标，-1为未填写）
	 */
	private static int intValue(User user, int row) {
		// Only rows that have a choice list get a case. Any other row returns -1, which option
		// shows as not_set and the choice dialog shows with nothing checked.
		switch (row) {
		case 2: return user.getSex();
		case 5: return user.getEducation();
		case 6: return user.getHeight();
		case 7: return user.getWeight();
		case 8: return user.getSalary();
		case 9: return user.getMaritalStatus();
		case 10: return user.getChildrenStatus();
		case 11: return user.getHousingStatus();
		case 12: return user.getSkinColor();
		case 14: return user.getJob();
		case 15: return user.getUnitProperty();
		case 18: return user.getNation();
		case 19: return user.getReligiousBelief();
		case 20: return user.getBuildselfRating();
		case 21: return user.getFaceScoreselfRating();
		case 22: return user.getCarBuyingStatus();
		case 23: return user.getSmokeStatus();
		case 24: return user.getDrinkStatus();
		case 25: return user.getLifeRestStatus();
		case 28: return user.getMateEducation();
		case 29: return user.getMateAgeMin();
		case 30: return user.getMateAgeMax();
		case 31: return user.getMateHeightMin();
		case 32: return user.getMateHeightMax();
		case 33: return user.getMateWeightMin();
		case 34: return user.getMateWeightMax();
		case 36: return user.getMateMaritalStatus();
		default: return -1;
		}
	}

	private String option(int arrayId, int index) {
		String[] options = getResources().getStringArray(arrayId);
		// For example, index 2 of a three-item array gives the third item, while 3 or -1 gives
		// not_set, so an out-of-range stored value never throws.
		return index >= 0 && index < options.length ? options[index] : getString(R.string.not_set);
	}

	private String orNotSet(String value) {
		return TextUtils.isEmpty(value) ? getString(R.string.not_set) : value;
	}

	@Override
	public void itemClick(int position) {
		// Section-title rows fall to the default case and are ignored, because their OPTIONS entry
		// is 0.
		switch (position) {
		case ROW_NICK_NAME:
		case ROW_EVALUATION:
			showTextDialog(position);
			break;
		case ROW_BIRTHDAY:
			showBirthdayDialog();
			break;
		case ROW_AREA:
		case ROW_HOMETOWN:
		case ROW_RESIDENCE:
		case ROW_MATE_AREA:
			Intent intent = new Intent(this, SelectAreaActivity.class);
			// All four area rows open the picker with the same extras, so their results can only
			// be told apart by the request code.
			intent.putExtra("area_type", 2);
			intent.putExtra("area_parent_id", 1);
			intent.putExtra("area_deep", 3);
			// 请求码即行的位置
			startActivityForResult(intent, position);
			break;
		case ROW_ULTIMATE_VALUES:
			// Test rows are not saved through update; their value arrives later through
			// TestResultUpdateEvent.
			startActivity(ValuesTestActivity.getInstance(this, ValuesTestActivity.VALUES_TYPE_ULTIMATE));
			break;
		case ROW_TOOL_VALUES:
			startActivity(ValuesTestActivity.getInstance(this, ValuesTestActivity.VALUES_TYPE_INSTRUMENTAL));
			break;
		case ROW_TEMPERAMENT:
			startActivity(TypeTestActivity.getInstance(this, TypeTestActivity.TYPE_TEMPERAMENT));
			break;
		case ROW_EMOTION:
			startActivity(TypeTestActivity.getInstance(this, TypeTestActivity.TYPE_EMOTION_ATTACHMENT));
			break;
		default:
			if (OPTIONS[position] != 0) {
				showOptionsDialog(position);
			}
			break;
		}
	}

	private void showOptionsDialog(final int position) {
		final String[] options = getResources().getStringArray(OPTIONS[position]);
		// The current index preselects the matching choice; -1 leaves nothing checked.
		int checked = intValue(MyApplication.getInstance().getLoginUser(), position);
		new AlertDialog.Builder(this)
				.setTitle(getResources().getStringArray(R.array.array_basic_info_edit_title)[position])
				.setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(FIELDS[position], String.valueOf(which));
						update(position, params, options[which]);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	private void showTextDialog(final int position) {
		final EditText editText = new EditText(this);
		User user = MyApplication.getInstance().getLoginUser();
		// The box starts with the stored nickname, or with the stored evaluation for the
		// evaluation row.
		editText.setText(position == ROW_NICK_NAME ? user.getNickName() : user.getEvaluation());
		new AlertDialog.Builder(this)
				.setTitle(getResources().getStringArray(R.array.array_basic_info_edit_title)[position])
				.setView(editText)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString().trim();
						// Only the nickname is checked. On a bad format a toast shows and nothing
						// is sent, while the dialog still closes as AlertDialog buttons do.
						if (position == ROW_NICK_NAME && !StringUtils.isNickName(text)) {
							ToastUtil.showToast(mContext, R.string.nick_name_format_error);
							return;
						}
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(FIELDS[position], text);
						// An empty evaluation is sent as "" and shown as not_set.
						update(position, params, orNotSet(text));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	private void showBirthdayDialog() {
		final Calendar calendar = Calendar.getInstance();
		long birthday = MyApplication.getInstance().getLoginUser().getBirthday();
		// The birthday is stored in seconds while Calendar works in milliseconds, hence the factor
		// of 1000; with no birthday, the picker opens at 1 January 1990.
		if (birthday > 0) {
			calendar.setTimeInMillis(birthday * 1000);
		} else {
			calendar.set(1990, Calendar.JANUARY, 1);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// clear() drops the time of day left from the opening value, so the saved value is
				// local midnight of the chosen date; for example, 631152000000 ms becomes
				// 631152000 seconds.
				calendar.clear();
				calendar.set(year, month, day);
				long seconds = calendar.getTimeInMillis() / 1000;
				HashMap<String, String> params = new HashMap<String, String>();
				// Uses the literal "birthday", which is the same name FIELDS holds for this row.
				params.put("birthday", String.valueOf(seconds));
				update(ROW_BIRTHDAY, params, TimeUtils.sk_time_s_long_2_str(seconds));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String cityField;
		// Each area row saves two parameters: its province under the row's FIELDS entry, and its
		// city under the name chosen here. For example, request code 16 sends hometownProvince and
		// hometownCity; any other request code is ignored.
		switch (requestCode) {
		case ROW_AREA:
			cityField = "cityId";
			break;
		case ROW_HOMETOWN:
			cityField = "hometownCity";
			break;
		case ROW_RESIDENCE:
			cityField = "registeredResidenceCity";
			break;
		case ROW_MATE_AREA:
			cityField = "mateLiveCity";
			break;
		default:
			return;
		}
		// Missing extras default to 0 and are still sent.
		int provinceId = data.getIntExtra("province_id", 0);
		int cityId = data.getIntExtra("city_id", 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(FIELDS[requestCode], String.valueOf(provinceId));
		params.put(cityField, String.valueOf(cityId));
		update(requestCode, params, Area.getProvinceCityString(provinceId, cityId));
	}

	/**
	 * 保存一项资料；成功后该行显示shown，并重新获取用户信息
	 */
	private void update(final int position, HashMap<String, String> params, final String shown) {
		// Every save also carries the token and user id, which are added to the caller's map and
		// replace any value already held under those keys.
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		// The progress dialog is dismissed on both paths, error and response.
		ProgressDialogUtil.show(mProgressDialog);
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
				AppConfig.getConfig().USER_UPDATE, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						// Only a result that defaultParser accepts updates the row; otherwise the
						// row keeps its old text. shown is used as it is, so the row changes
						// without waiting for the user to be fetched again.
						if (Result.defaultParser(mContext, result, true)) {
							mValues[position] = shown;
							mAdapter.notifyDataSetChanged();
							LoginHelper.updateUserInfo();
						}
					}
				}, Void.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Rebuilds every row from the login user, so freshly fetched values replace any text that
	 * update set.
	 */
	public void onEventMainThread(UpdateUserInfoEvent event) {
		showValues();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 测试做完（1 终极价值观，2 工具价值观，3 气质类型，4 情感依恋类型）：立即显示结果
	 */
	public void onEventMainThread(TestResultUpdateEvent event) {
		// Any other event type changes no row but still redraws the list.
		switch (event.getType()) {
		case 1:
			mValues[ROW_ULTIMATE_VALUES] = TestHelper.getUltimateValuesShow(event.getResult());
			break;
		case 2:
			mValues[ROW_TOOL_VALUES] = TestHelper.getInstrumentalValuesShow(event.getResult());
			break;
		case 3:
			mValues[ROW_TEMPERAMENT] = TestHelper.getTemperamentTypeShow(event.getResult());
			break;
		case 4:
			mValues[ROW_EMOTION] = TestHelper.getEmotionAttachmentTypeShow(event.getResult());
			break;
		}
		mAdapter.notifyDataSetChanged();
	}
}
