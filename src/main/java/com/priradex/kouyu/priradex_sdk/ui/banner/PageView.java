/*
 * Shows one courseware page: an image loaded by Glide inside a gesture-enabled zoom layout, with a
 * DrawLineView layer over it. The layout is inflated and its three children are bound in the
 * constructor. Callers must call setPageNum and setDrawlineviewVisibility before setBitmap,
 * because setBitmap copies the stored width and height onto the draw layer and applies the stored
 * visibility flag.
 */
package com.priradex.kouyu.priradex_sdk.ui.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.DrawLineView;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class PageView extends FrameLayout {
    private Context context;
    DrawLineView drawlineview;
    private static String TAG="PageView";
    GestureFrameLayout zoomFrameLayout;
    ImageView imageView;
    onPageViewLocation listener;
    /**
     * Page size from setPageNum; both stay 0 until it is called, which makes the draw layer 0 by 0
     * in setBitmap.
     */
    int width;
    int height;
    boolean visibility=true;
    public interface onPageViewLocation {
        void onPagerSelected(int position);
    }
    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_page, this);
        bindView();

    }

    private void bindView() {
        imageView = findViewById(R.id.imageView);
        zoomFrameLayout = findViewById(R.id.zoomFrameLayout);
        drawlineview = findViewById(R.id.drawlineview);
    }

    /**
     * Sizes this view to w by h and tells the draw layer which page number it belongs to.
     */
    public void setPageNum(int page,int w ,int h) {
        width =w;
        height = h;
        this.setLayoutParams(new ViewGroup.LayoutParams(w,h));
        drawlineview.setPageNum(page);
    }
    public void setBitmap(final String imagUrl, final int pageNum){

        // Uses Glide 3's GlideDrawable target API; dontAnimate shows the result without the
        // default crossfade.
        Glide.with(context)
                .load(imagUrl)
                .dontAnimate()
                .into(new ImageViewTarget<GlideDrawable>(imageView){

                    @Override
                    protected void setResource(GlideDrawable resource) {
                        LogUtil.i(TAG,"课件第"+pageNum+"页设置资源:"+imagUrl);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // The base call puts any placeholder drawable into imageView while
                        // loading.
                        super.onLoadStarted(placeholder);
                        LogUtil.i(TAG,"课件第"+pageNum+"页开始加载");
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Logs only when an error drawable is present; the exception e is not
                        // logged.
                        if (errorDrawable != null) {
                            LogUtil.i(TAG,"课件第"+pageNum+"页加载失败---"+errorDrawable.toString());
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        imageView.setImageDrawable(resource);
                        LogUtil.i(TAG,"课件第"+pageNum+"页加载完毕");
                    }
                });
        // Writes straight into the draw layer's existing params, using the size stored by
        // setPageNum.
        drawlineview.getLayoutParams().width = width;
        drawlineview.getLayoutParams().height = height;

        // true shows the draw layer; false uses GONE, so the layer is removed from layout rather
        // than just hidden.
        if (visibility){
            drawlineview.setVisibility(VISIBLE);
        }else {
            drawlineview.setVisibility(GONE);
        }


    }
    public void setonPagerSelectedListener(onPageViewLocation listener) {
        this.listener = listener;
    }

    public void setDrawlineviewVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /**
     * Returns the zoom layout's gesture controller to its initial state, undoing any zoom or pan
     * on this page.
     */
    public void resetSize(){
        zoomFrameLayout.getController().resetState();
    }
}
