/*
 * Shows the red-packet balance, set to a fixed 50 in the price unit. The withdraw button answers
 * with a toast that depends on whether that amount is at least 20.
 */
package com.ralrevel.android.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的红包页面
 */
@EActivity(R.layout.activity_red_bag)
public class RedBagActivity extends BaseActivity {
	@ViewById(R.id.tv_yue)
	TextView balanceText;
	@ViewById(R.id.btn_tixian)
	Button withdrawButton;

	@AfterViews
	@Override
	public void checkLoginState() {
		super.checkLoginState();
		setBarTitle(getString(R.string.title_my_red));

		balanceText.setText("50" + " " +getString(R.string.price_unit));
	}
	
	@Click(R.id.btn_tixian)
	public void onWithdrawClick() {
		// The amount is read back from the label by taking the text before the first space. For
		// example, 50 is at least 20, so the success toast shows.
		String yue[] = balanceText.getText().toString().split(" ");
		if (!TextUtils.isEmpty(yue[0])) {
			if (Double.parseDouble(yue[0]) < 20) {
				showToast(getString(R.string.toast_ti_xian_more_than_20));
			} else {
				showToast(getString(R.string.toast_ti_xian_success));
			}
		}
	}
}
