/*
 * Translates a profile attribute code plus a numeric key into a display string taken from Android
 * string-array resources. Each TYPE_ constant selects one array, getValueByKey uses the key as an
 * index into it, and an unknown type or out-of-range key falls back to the not_set string
 * resource.
 */
package com.qualaria.uban.util;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;

public class BasicInfoConstant {
    /**
     * Type codes are not contiguous: 12 and 13 have no constant, so passing them to getValueByKey
     * yields the not_set string.
     */
    public static final int TYPE_SEX = 1;
    public static final int TYPE_LIVE_HABIT = 2;
    public static final int TYPE_EDUCATION = 3;
    public static final int TYPE_HEIGHT = 4;
    public static final int TYPE_WEIGHT = 5;
    public static final int TYPE_INCOME = 6;
    public static final int TYPE_CHILD = 7;
    public static final int TYPE_HOUSE = 8;
    public static final int TYPE_BODY_COLOR = 9;
    public static final int TYPE_JOB_TYPE = 10;
    public static final int TYPE_COMPANY_TYPE = 11;
    public static final int TYPE_NATION = 14;
    public static final int TYPE_FAITH = 15;
    public static final int TYPE_BODY_FORM = 16;
    public static final int TYPE_FACE_VALUE = 17;
    public static final int TYPE_CAR_BUY = 18;
    public static final int TYPE_SMOKE = 19;
    public static final int TYPE_DRINK = 20;
    public static final int TYPE_MARITAL = 21;

    /**
     * Loads the array from resources on every call with no caching, and reaches resources through
     * MyApplication.getInstance() on every path, so it needs that application instance to be
     * available.
     */
    public static String getValueByKey(int type, int key) {
        // Staying null when no case matches lets the range check below send unknown types to the
        // fallback instead of failing.
        String[] array=null;
        // Each case only chooses which array to load; a new type needs both a constant and a case
        // here, or it ends up at not_set.
        switch (type) {
            case TYPE_SEX:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_sex);
                break;
            case TYPE_LIVE_HABIT:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_live_habit);
                break;
            case TYPE_EDUCATION:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_education);
                break;
            case TYPE_HEIGHT:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_height);
                break;
            case TYPE_WEIGHT:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_weight);
                break;
            case TYPE_INCOME:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_income);
                break;
            case TYPE_CHILD:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_child);
                break;
            case TYPE_HOUSE:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_house);
                break;
            case TYPE_BODY_COLOR:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_body_color);
                break;
            case TYPE_JOB_TYPE:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_job_type);
                break;
            case TYPE_COMPANY_TYPE:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_company_type);
                break;
            case TYPE_NATION:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_nation);
                break;
            case TYPE_FAITH:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_faith);
                break;
            case TYPE_BODY_FORM:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_body_form);
                break;
            case TYPE_FACE_VALUE:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_face_value);
                break;
            case TYPE_CAR_BUY:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_car_buy);
                break;
            case TYPE_SMOKE:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_smoke);
                break;
            case TYPE_DRINK:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_drink);
                break;
            case TYPE_MARITAL:
                array= MyApplication.getInstance().getResources().getStringArray(R.array.array_marital);
                break;
        }
        // The key is a zero-based position, not a looked-up id: with a five-entry array, key 0
        // returns the first entry and key 4 the last, while -1 or 5 fail this check.
        if(array!=null && key>=0 && key<array.length){
            return array[key];
        }else {
            // Shared fallback for both an unrecognized type and a key outside the array's bounds,
            // so neither case indexes the array.
            return MyApplication.getInstance().getResources().getString(R.string.not_set);
        }
    }

}
