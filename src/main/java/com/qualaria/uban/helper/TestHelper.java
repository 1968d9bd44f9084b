/*
 * Turns stored test result strings into an index or into display text taken from string-array
 * resources. The two Result methods parse an "r,e" pair of integers into an index from 0 to 3, or
 * -1 when the text can't be used, and the matching Show methods look that index up in a type
 * array. The two values Show methods instead use the first of four comma-separated numbers as a
 * direct index into a question array. Each Show method falls back to the not_test_yet text when
 * the input is empty, malformed or out of range.
 */
package com.qualaria.uban.helper;

import android.text.TextUtils;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;

public class TestHelper {
    /**
     * 得到气质类型的结果id
     *
     * @return 结果索引，无法解析时为-1
     */
    public static int getTemperamentTypeResult(String temperamentResultStr) {
        // The result stays -1 for empty text, a part count other than two, a non-numeric part, or
        // an r outside 0 to 3, because each of these skips every assignment below.
        int result = -1;
        if (!TextUtils.isEmpty(temperamentResultStr)) {
            // String.split drops trailing empty parts, so "1,2," still gives two parts and is
            // accepted, while "1,2,3" gives three parts and is rejected.
            String[] splits = temperamentResultStr.split(",");
            if (splits != null && splits.length == 2) {
                try {
                    int r = Integer.parseInt(splits[0]);
                    int e = Integer.parseInt(splits[1]);

                    // r picks a pair of results: r of 0 or 1 gives 0 or 1, and r of 2 or 3 gives 2
                    // or 3. e picks within the pair: e of 0 or 1 takes the lower value and any
                    // other e takes the higher. For example, "1,3" gives 1, "2,0" gives 2 and
                    // "5,0" gives -1.
                    switch (r) {
                        case 0:
                        case 1:
                            if (e == 0 || e == 1) {
                                result = 0;
                            } else {
                                result = 1;
                            }
                            break;

                        case 2:
                        case 3:
                            if (e == 0 || e == 1) {
                                result = 2;
                            } else {
                                result = 3;
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * 得到情感依恋类型结果
     *
     * @return 结果索引，无法解析时为-1
     */
    public static int getEmotionAttachmentTypeResult(String emotionAttachmentResultStr) {
        // Uses the same parsing and mapping as the temperament result, so "3,2" gives 3 and "0,1"
        // gives 0.
        int result = -1;
        if (!TextUtils.isEmpty(emotionAttachmentResultStr)) {
            String[] splits = emotionAttachmentResultStr.split(",");
            if (splits != null && splits.length == 2) {
                try {
                    int r = Integer.parseInt(splits[0]);
                    int e = Integer.parseInt(splits[1]);

                    switch (r) {
                        case 0:
                        case 1:
                            if (e == 0 || e == 1) {
                                result = 0;
                            } else {
                                result = 1;
                            }
                            break;

                        case 2:
                        case 3:
                            if (e == 0 || e == 1) {
                                result = 2;
                            } else {
                                result = 3;
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }


    /**
     * 得到终极价值观显示数据
     */
    public static String getUltimateValuesShow(String ultimateValuesResultStr) {
        // Starts as the not_test_yet text, so every path below that fails returns it unchanged.
        String result = MyApplication.getInstance().getResources()
                .getString(R.string.not_test_yet);
        if (!TextUtils.isEmpty(ultimateValuesResultStr)) {
            String[] splits = ultimateValuesResultStr.split(",");
            // Exactly four parts are required even though only the first is read; for "2,0,1,3"
            // the entry at index 2 of the ultimate values array is shown.
            if (splits != null && splits.length == 4) {
                try {
                    int k = Integer.parseInt(splits[0]);
                    String[] arr = MyApplication.getInstance().getResources()
                            .getStringArray(R.array.array_test_ultimate_values_question);
                    // A negative or too-large first number fails this check and keeps the fallback
                    // text.
                    if (k >= 0 && k < arr.length) {
                        result = arr[k];
                    }
                } catch (Exception e) {

                }
            }
        }

        return result;
    }

    /**
     * 得到工具价值观显示数据
     */
    public static String getInstrumentalValuesShow(String instrumentalValuesResultStr) {
        String result = MyApplication.getInstance().getResources()
                .getString(R.string.not_test_yet);
        if (!TextUtils.isEmpty(instrumentalValuesResultStr)) {
            String[] splits = instrumentalValuesResultStr.split(",");
            if (splits != null && splits.length == 4) {
                try {
                    int k = Integer.parseInt(splits[0]);
                    String[] arr = MyApplication.getInstance().getResources()
                            .getStringArray(R.array.array_test_instrumental_values_question);
                    if (k >= 0 && k < arr.length) {
                        result = arr[k];
                    }
                } catch (Exception e) {

                }
            }
        }

        return result;
    }

    /**
     * 得到气质性格显示数据
     */
    public static String getTemperamentTypeShow(String temperamentTypeResultStr) {
        String result = MyApplication.getInstance().getResources()
                .getString(R.string.not_test_yet);
        // A -1 from the parser fails the bounds check below, so unparseable input shows the
        // not_test_yet text.
        int k = getTemperamentTypeResult(temperamentTypeResultStr);
        String[] arr = MyApplication.getInstance().getResources()
                .getStringArray(R.array.array_test_temperament_type);
        if (k >= 0 && k < arr.length) {
            result = arr[k];
        }
        return result;
    }

    /**
     * 得到情感依恋类型显示数据
     */
    public static String getEmotionAttachmentTypeShow(String emotionAttachmentResultStr) {
        String result = MyApplication.getInstance().getResources()
                .getString(R.string.not_test_yet);
        // The parser's 0 to 3 index must fit within the attachment type array's length for a type
        // to be shown.
        int k = getEmotionAttachmentTypeResult(emotionAttachmentResultStr);
        String[] arr = MyApplication.getInstance().getResources()
                .getStringArray(R.array.array_test_emotion_attachment_type);
        if (k >= 0 && k < arr.length) {
            result = arr[k];
        }
        return result;
    }
}
