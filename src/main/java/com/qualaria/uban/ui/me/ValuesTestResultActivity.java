/*
 * Shows the result of a values test as four ranked rows, each a question text paired with its
 * result text. Callers build the launch intent with getInstance, passing the test type and a
 * comma-separated string of four array indexes. onCreate parses these in handleArguments, then
 * initView picks the string arrays for the test type, binds the row views and calls updateUI,
 * which looks up each parsed index in both arrays. Bad or missing result data shows a toast and
 * finishes the activity.
 */
package com.qualaria.uban.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ToastUtil;

/**
 * 描述:<Function><价值观测试结果>
 */
public class ValuesTestResultActivity extends BaseActivity {

    /**
     * Intent extra keys; getInstance writes them and handleArguments reads them, so both must keep
     * using these constants.
     */
    private static final String KEY_VALUES_TYPE = "key_values_type";
    private static final String KEY_VALUES_RESULT = "key_values_result";

    /**
     * Test type codes; initView treats any value other than VALUES_TYPE_ULTIMATE as instrumental.
     */
    public static final int VALUES_TYPE_ULTIMATE = 1;
    public static final int VALUES_TYPE_INSTRUMENTAL = 2;

    private int mValuesType;

    /**
     * Indexes into questions and results for the four ranked rows; -1 means not parsed, and
     * updateUI leaves such a row unfilled.
     */
    private int orderOne = -1;
    private int orderTwo = -1;
    private int orderThree = -1;
    private int orderFour = -1;

    private TextView txtOrderOne;
    private TextView txtOrderTwo;
    private TextView txtOrderThree;
    private TextView txtOrderFour;

    private TextView txtOrderOneResult;
    private TextView txtOrderTwoResult;
    private TextView txtOrderThreeResult;
    private TextView txtOrderFourResult;

    private String[] questions = null;
    private String[] results = null;

    /**
     * The result string must hold exactly four comma-separated integers, for example "3,0,7,1".
     */
    public static Intent getInstance(Context context, int type, String result) {
        Intent intent = new Intent(context, ValuesTestResultActivity.class);
        intent.putExtra(KEY_VALUES_TYPE, type);
        intent.putExtra(KEY_VALUES_RESULT, result);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_values_test_reslut);
        // Must run before initView, which reads mValuesType and whose updateUI call reads the
        // order fields. Calling finish() in handleArguments does not end onCreate, so initView
        // still runs with the -1 defaults.
        handleArguments();
        initView();
    }

    private void handleArguments() {
        if (getIntent() != null) {
            // A missing type extra falls back to the ultimate test.
            mValuesType = getIntent().getIntExtra(KEY_VALUES_TYPE, VALUES_TYPE_ULTIMATE);
            String result = getIntent().getStringExtra(KEY_VALUES_RESULT);

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(this, R.string.data_exception);
                this.finish();
                return;
            }

            // String.split drops trailing empty strings, so "1,2,3," gives three parts and is
            // rejected just like "1,2,3".
            String[] split = result.split(",");
            if (split == null || split.length != 4) {
                ToastUtil.showToast(this, R.string.data_exception);
                this.finish();
                return;
            }

            // Integer.valueOf throws for text such as " 1" or "a"; any field assigned before the
            // failing part keeps its parsed value.
            try {
                orderOne = Integer.valueOf(split[0]);
                orderTwo = Integer.valueOf(split[1]);
                orderThree = Integer.valueOf(split[2]);
                orderFour = Integer.valueOf(split[3]);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.data_exception);
                this.finish();
            }
        } else {
            mValuesType = VALUES_TYPE_ULTIMATE;
        }
    }

    private void initView() {
        if (mValuesType == VALUES_TYPE_ULTIMATE) {
            getSupportActionBar().setTitle(R.string.test_ultimate_values);
            ((TextView) findViewById(R.id.txt_select)).setText(R.string.ultimate_values_test_result);
            questions = getResources().getStringArray(R.array.array_test_ultimate_values_question);
            results = getResources().getStringArray(R.array.array_test_ultimate_values_result);
        } else {

            getSupportActionBar().setTitle(R.string.test_instrumental_values);
            ((TextView) findViewById(R.id.txt_select)).setText(R.string.instrumental_values_test_result);
            questions = getResources().getStringArray(R.array.array_test_instrumental_values_question);
            results = getResources().getStringArray(R.array.array_test_instrumental_values_result);
        }


        txtOrderOne = (TextView) findViewById(R.id.txt_order_one);
        txtOrderOneResult = (TextView) findViewById(R.id.txt_order_one_result);

        txtOrderTwo = (TextView) findViewById(R.id.txt_order_two);
        txtOrderTwoResult = (TextView) findViewById(R.id.txt_order_two_result);

        txtOrderThree = (TextView) findViewById(R.id.txt_order_three);
        txtOrderThreeResult = (TextView) findViewById(R.id.txt_order_three_result);

        txtOrderFour = (TextView) findViewById(R.id.txt_order_four);
        txtOrderFourResult = (TextView) findViewById(R.id.txt_order_four_result);

        updateUI();
    }

    private void updateUI() {
        // A row is filled only when its index lies inside the array. With "3,0,7,1" the first row
        // shows questions[3] and results[3]; an index of -1 or past the end leaves that row's
        // layout text unchanged.
        if (orderOne >= 0 && questions != null && orderOne < questions.length) {
            txtOrderOne.setText(questions[orderOne]);
        }
        if (orderTwo >= 0 && questions != null && orderTwo < questions.length) {
            txtOrderTwo.setText(questions[orderTwo]);
        }
        if (orderThree >= 0 && questions != null && orderThree < questions.length) {
            txtOrderThree.setText(questions[orderThree]);
        }
        if (orderFour >= 0 && questions != null && orderFour < questions.length) {
            txtOrderFour.setText(questions[orderFour]);
        }

        if (orderOne >= 0 && results != null && orderOne < results.length) {
            txtOrderOneResult.setText(results[orderOne]);
        }
        if (orderTwo >= 0 && results != null && orderTwo < results.length) {
            txtOrderTwoResult.setText(results[orderTwo]);
        }
        if (orderThree >= 0 && results != null && orderThree < results.length) {
            txtOrderThreeResult.setText(results[orderThree]);
        }
        if (orderFour >= 0 && results != null && orderFour < results.length) {
            txtOrderFourResult.setText(results[orderFour]);
        }
    }
}
