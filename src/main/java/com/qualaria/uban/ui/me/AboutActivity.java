/*
 * Shows the about screen. It sets the title, builds the version text from DeviceInfoUtil as the
 * version label plus " v" and the version name, and opens a cancelable protocol dialog when the
 * protocol text is tapped.
 */
package com.qualaria.uban.ui.me;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.ActionBackActivity;
import com.qualaria.uban.util.DeviceInfoUtil;

public class AboutActivity extends ActionBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setTitle(R.string.about_us);
		
		TextView versionTv = (TextView) findViewById(R.id.version_tv);
		String versionName = DeviceInfoUtil.getVersionName(mContext);
		// With a version name of 1.2.0 the text reads as the label followed by " v1.2.0".
		versionTv.setText(getString(R.string.version_name) + " v"
				+ versionName);
		
		TextView txtProtocol = (TextView)findViewById(R.id.text_protocol);
		txtProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap; the negative button has a null listener but
				// still closes the dialog, as AlertDialog buttons dismiss it after a click.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.about_protocol)
				.setMessage(R.string.protocol_content)
				.setCancelable(true)
				.setNegativeButton(R.string.sure, null);
				builder.create().show();
			}
		});
	}	
}
