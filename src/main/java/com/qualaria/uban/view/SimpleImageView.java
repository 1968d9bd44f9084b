/*
 * Extends Fresco's SimpleDraweeView with helpers for loading URLs, reusing controllers,
 * auto-rotating images, placeholders and overlays. All URL loads go through parseUri, which
 * replaces an empty or null string with a fixed string. The overlay helpers build a whole new
 * hierarchy and replace the current one, while setPlaceHolderImage and setPlaceHolderImageRes
 * change the current hierarchy. A placeholder set before an overlay helper is therefore lost, so
 * call the overlay helper first.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageView extends SimpleDraweeView {

    public SimpleImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SimpleImageView(Context context) {
        super(context);
    }

    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * When hasOverlay is true, the selector drawable is set as the controller overlay on the
     * default hierarchy, which keeps its other settings.
     */
    public SimpleImageView(Context context, boolean hasOverlay) {
        super(context);
        if (hasOverlay) {
            this.getHierarchy().setControllerOverlay(MyApplication.getInstance().getResources().getDrawable(R.drawable.ab_btn_selector));
        }

    }

    public void setImageUrl(String url) {
        setImageURI(parseUri(url));
    }

    /**
     * The current controller is passed as the old one so Fresco can reuse it when the view shows a
     * new URL.
     */
    public void setImageUrlAndReUse(String url) {
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(parseUri(url))
                .setOldController(getController())
                .build();
        setController(draweeController);
    }


    public Uri parseUri(String str) {
        // Empty or null input becomes a fixed non-empty string, so Uri.parse always gets a value
        // and Fresco always gets a non-null Uri.
        if (TextUtils.isEmpty(str)) {
            str = "default_img_url_null";
        }
        return Uri.parse(str);
    }

    //设置默认背景图
    public void setPlaceHolderImage() {
        setPlaceHolderImageRes(R.drawable.image_download_fail_icon);
    }

    public void setPlaceHolderImageRes(int resId) {
        this.getHierarchy().setPlaceholderImage(resId);
    }

    /**
     * Auto-rotate makes Fresco rotate JPEGs according to their EXIF orientation. Like
     * setImageUrlAndReUse, this reuses the current controller.
     */
    public void setImageUrlAutoRotateEnabled(String url, Boolean isAutoRotate) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(parseUri(url))
                .setAutoRotateEnabled(isAutoRotate)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController()).setImageRequest(request).build();
        setController(controller);
    }

    public void setControllerOverlay() {
        setControllerOverlayRes(R.drawable.ab_btn_selector);
    }

    public void setControllerOverlayRes(int overlayResId) {
        // The overlay is drawn above the image, and the hierarchy uses a 300ms fade.
        List<Drawable> overlaysList = new ArrayList<>();
        overlaysList.add(MyApplication.getInstance().getResources().getDrawable(overlayResId));
        GenericDraweeHierarchy mGenericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setOverlays(overlaysList)
                .build();
        // Replacing the hierarchy resets any placeholder, scale type or overlay set before this
        // call to the builder's defaults.
        setHierarchy(mGenericDraweeHierarchy);
    }

    public void setControllerOverlayAndPlaceHolder() {
        setControllerOverlayAndPlaceHolderRes(R.drawable.ab_btn_selector, R.drawable.image_download_fail_icon);
    }

    public void setControllerOverlayAndPlaceHolderRes(int overlayResId, int placeHolderImageRes) {
        List<Drawable> overlaysList = new ArrayList<>();
        overlaysList.add(MyApplication.getInstance().getResources().getDrawable(overlayResId));
        // FIT_XY stretches the placeholder to fill the view in both directions, ignoring its
        // aspect ratio.
        GenericDraweeHierarchy mGenericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(MyApplication.getInstance().getResources().getDrawable(placeHolderImageRes), ScalingUtils.ScaleType.FIT_XY)
                .setOverlays(overlaysList)
                .build();
        setHierarchy(mGenericDraweeHierarchy);
    }
}
