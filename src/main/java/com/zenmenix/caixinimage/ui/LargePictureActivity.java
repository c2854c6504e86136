/*
 * Shows one image full screen from the imageurl extra, loaded with Universal Image Loader while a
 * spinner is visible. The loading listener hides the spinner. After a failure or a finished load,
 * it attaches a PhotoViewAttacher so that tapping the photo closes the screen. On success it picks
 * the scale type by comparing the bitmap with the display size.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenmenix.caixinimage.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LargePictureActivity extends Activity {

    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
    ImageView imgView;
    private PhotoViewAttacher mAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.largepicture);
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
        imgView = (ImageView) findViewById(R.id.imag);
        Bundle bun = getIntent().getExtras();
        // Read from the launching intent's extras. An empty URI shows ic_empty, and so does a
        // failed load.
        String imageurl = bun.getString("imageurl");
        // Downloaded images are cached on disk, scaled to the target view and decoded as RGB_565,
        // which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty) //URI为空时换成占位图
                .showImageOnFail(R.drawable.ic_empty) //失败时候换成占位图
                        .resetViewBeforeLoading(true)
                        .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build(); // 创建配置过得DisplayImageOption对象

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageurl, imgView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Maps each failure type to a short message for the toast.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Toast.makeText(LargePictureActivity.this, message, Toast.LENGTH_SHORT).show();

                spinner.setVisibility(View.GONE);
                // The attacher is added even after a failure, so a tap on the placeholder still
                // closes the screen.
                mAttacher = new PhotoViewAttacher(imgView);
                //PhotoTapListener点击后关闭当前页
                mAttacher.setOnPhotoTapListener(new PhotoTapListener());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
                // The attacher is created only now, once the bitmap is in the view.
                mAttacher = new PhotoViewAttacher(imgView);
                //PhotoTapListener点击后关闭当前页
                mAttacher.setOnPhotoTapListener(new PhotoTapListener());


                final float imagewidth = loadedImage.getWidth();
                float imageheight = loadedImage.getHeight();
                DisplayMetrics dm = new DisplayMetrics();
                LargePictureActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                final int winwidth = dm.widthPixels;
                final int winheight = dm.heightPixels;
                // CENTER is used only when the bitmap is larger than the screen in both
                // directions. On a 1080×1920 screen, a 2000×3000 image is centred unscaled, while
                // an 800×3000 long image is cropped to fill with CENTER_CROP.
                if(imagewidth > winwidth && imageheight > winheight) {
                    //图片是大图的样式
                    mAttacher.setScaleType(ImageView.ScaleType.CENTER);
                }
                else {
                    //图片是小图或者是长图的样式,正常设置
                    mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load hides the spinner but attaches no tap handler.
                spinner.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Any tap on the photo finishes the activity; the tap coordinates are ignored.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            LargePictureActivity.this.finish();
        }
    }
}
