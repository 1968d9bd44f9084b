/*
 * Dims the activity window except for one target view and places a help view beside it. The
 * Builder fills a single GuideView. show measures the target's bounds relative to the decor view,
 * positions the custom view from those bounds and adds itself to the decor, and onDraw paints the
 * dim with a hole over mTargetRect. hide detaches the guide, and show can attach it again
 * afterwards.
 */
package com.qualaria.uban.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A guide laid over the whole window: the screen is dimmed except for the target view, and a
 * custom view (e.g. a help image) is placed beside the target. A tap anywhere goes to the
 * OnClickCallback, or hides the guide when there is none. Build one with {@link Builder}.
 */
public class GuideView extends RelativeLayout implements View.OnClickListener {

	/** Where the custom view goes, relative to the target. */
	public enum Direction {
		LEFT, TOP, RIGHT, BOTTOM
	}

	public interface OnClickCallback {
		void onClickedGuideView();
	}

	private View mTargetView;
	private View mCustomGuideView;
	private boolean mTargetCircle;
	private Direction mDirection = Direction.BOTTOM;
	private OnClickCallback mOnClickCallback;

	/** The target's bounds in this view's coordinates. */
	private final Rect mTargetRect = new Rect();
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mBgPath = new Path();

	private GuideView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, and the dim is drawn there.
		setWillNotDraw(false);
		// Because the guide is clickable, it takes every tap, so the views under it get no touches
		// while it is up.
		setOnClickListener(this);
	}

	/**
	 * Lays the guide over the activity's window. If the target is not laid out yet, the guide
	 * comes up once it is.
	 */
	public void show() {
		// If the guide is already attached, adding it again would throw, since a view can have
		// only one parent.
		if (getParent() != null) {
			return;
		}
		// A width of 0 means the target is not laid out yet; the listener removes itself before
		// retrying, so it runs only once.
		if (mTargetView.getWidth() == 0) {
			mTargetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mTargetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					show();
				}
			});
			return;
		}
		// The context must be an Activity, or this cast fails.
		ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		int[] target = new int[2];
		int[] origin = new int[2];
		mTargetView.getLocationInWindow(target);
		decor.getLocationInWindow(origin);
		// Subtracting the decor's own window position puts the target in decor coordinates, which
		// this full-size overlay also draws in.
		int left = target[0] - origin[0];
		int top = target[1] - origin[1];
		mTargetRect.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());

		// After a hide the custom view is still a child of this view, and adding it again without
		// removing it first would throw.
		removeAllViews();
		if (mCustomGuideView != null) {
			addView(mCustomGuideView, customViewParams(decor.getWidth(), decor.getHeight()));
		}
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void hide() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	private LayoutParams customViewParams(int parentWidth, int parentHeight) {
		// Reuses the custom view's own RelativeLayout params when it has them, so its size and
		// rules carry over.
		LayoutParams lp = mCustomGuideView.getLayoutParams() instanceof LayoutParams
				? (LayoutParams) mCustomGuideView.getLayoutParams()
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (mDirection) {
			case LEFT:
				// Pins the view's right edge to the target's left edge: with a width of 1080 and
				// target.left 300, the right margin is 780. TOP does the same with the bottom edge
				// against the target's top.
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.setMargins(0, mTargetRect.top, parentWidth - mTargetRect.left, 0);
				break;
			case TOP:
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.setMargins(mTargetRect.left, 0, 0, parentHeight - mTargetRect.top);
				break;
			case RIGHT:
				lp.setMargins(mTargetRect.right, mTargetRect.top, 0, 0);
				break;
			case BOTTOM:
				lp.setMargins(mTargetRect.left, mTargetRect.bottom, 0, 0);
				break;
		}
		return lp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The dim covers everything but the target; the even-odd fill leaves the inner shape out.
		mBgPath.reset();
		mBgPath.setFillType(Path.FillType.EVEN_ODD);
		mBgPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (mTargetCircle) {
			// The diameter is the target's longer side, so a 100 by 60 target gets a radius of 50.
			mBgPath.addCircle(mTargetRect.exactCenterX(), mTargetRect.exactCenterY(),
					Math.max(mTargetRect.width(), mTargetRect.height()) / 2f, Path.Direction.CW);
		} else {
			mBgPath.addRect(mTargetRect.left, mTargetRect.top, mTargetRect.right, mTargetRect.bottom,
					Path.Direction.CW);
		}
		canvas.drawPath(mBgPath, mBgPaint);
	}

	@Override
	public void onClick(View v) {
		// A callback replaces the default hide, so the guide stays up unless the callback calls
		// hide itself.
		if (mOnClickCallback != null) {
			mOnClickCallback.onClickedGuideView();
		} else {
			hide();
		}
	}

	public static class Builder {
		/**
		 * Every setter writes into this one view, so build returns the same instance each time.
		 */
		private final GuideView mGuideView;

		private Builder(Context context) {
			mGuideView = new GuideView(context);
		}

		/**
		 * @param context the activity the guide is laid over
		 */
		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View targetView) {
			mGuideView.mTargetView = targetView;
			return this;
		}

		public Builder setCustomGuideView(View customGuideView) {
			mGuideView.mCustomGuideView = customGuideView;
			return this;
		}

		/** Whether the target is left undimmed as a circle rather than as its rectangle. */
		public Builder setTargetCircle(boolean targetCircle) {
			mGuideView.mTargetCircle = targetCircle;
			return this;
		}

		public Builder setDirection(Direction direction) {
			mGuideView.mDirection = direction;
			return this;
		}

		public Builder setBgColor(int color) {
			mGuideView.mBgPaint.setColor(color);
			return this;
		}

		public Builder setOnClickListener(OnClickCallback callback) {
			mGuideView.mOnClickCallback = callback;
			return this;
		}

		public GuideView build() {
			return mGuideView;
		}
	}
}
