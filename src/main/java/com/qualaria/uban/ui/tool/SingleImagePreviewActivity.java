/*
 * Shows one image full screen from the image_uri extra and closes when the image is tapped, with
 * no action bar and no closing animation.
 */
package com.qualaria.uban.ui.tool;

import android.os.Bundle;
import android.view.View;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.view.SimpleImageView;

/**
 * 单张图片全屏预览：显示"image_uri"的图片，点击关闭
 */
public class SingleImagePreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden so the image fills the screen; the null check covers themes
		// that have no action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_single_image_preview);
		SimpleImageView imageView = (SimpleImageView) findViewById(R.id.image_view);
		imageView.setImageUrl(getIntent().getStringExtra("image_uri"));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// 与打开时一样不要动画
				overridePendingTransition(0, 0);
			}
		});
	}
}
