/*
 * Shows one image full screen on a black frame, with a progress bar that goes away once the image
 * has loaded. start packs the model into a one-element serializable list in the launch extras.
 * initData reads that list back, turns the model into a Uri through ImageLoader.toUri and hands it
 * to the zoomable photo view. A tap on the photo closes the screen.
 */
package com.talretix.lexueui.image;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import me.relex.photodraweeview.OnViewTapListener;

import com.talretix.lexuelibrary.utils.ActivityUtils;
import com.talretix.lexuelibrary.utils.ErrorReporter;
import com.talretix.lexueui.BaseLoadingActivity;
import com.talretix.lexueui.R;
import com.talretix.lexueui.view.CusFrameLayout;

import java.util.ArrayList;

public class BigImageActivity extends BaseLoadingActivity {

    private BigImageDraweeView photoView;
    private CusFrameLayout cusLayout;
    private ProgressBar progressBar;

    @Override
    protected void initView(Bundle savedInstanceState) {
        photoView = (BigImageDraweeView) findViewById(R.id.photo_view);
        cusLayout = (CusFrameLayout) findViewById(R.id.cus_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cusLayout.setTitle(R.string.big_image_viewer);
        cusLayout.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cast is unchecked, and get(0) below relies on start always storing exactly one
        // element.
        ArrayList<Object> models = (ArrayList<Object>)getIntent().getSerializableExtra("INTENT_MODELS");
        if (models == null) {
            // With no extras the error is reported and the progress bar stays visible, since no
            // image is ever requested.
            ErrorReporter.reportError(BigImageActivity.class.getSimpleName(),
                    "models is null");
            return;
        }
        Object model = models.get(0);
        // The listener is attached before the Uri is set, so the first finished load can hide the
        // progress bar.
        photoView.setListener(new BigImageDraweeView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded() {
                progressBar.setVisibility(View.GONE);
            }
        });
        photoView.setPhotoUri(ImageLoader.toUri(this, model));
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lexueui_activity_big_image;
    }

    public static void start(Context context, Object model) {
        Bundle args = new Bundle();
        ArrayList<Object> models = new ArrayList<>();
        // A Uri is no Serializable: it travels as its text, which toUri parses back.
        models.add(model instanceof android.net.Uri ? model.toString() : model);
        args.putSerializable("INTENT_MODELS", models);
        ActivityUtils.startActivity(context, BigImageActivity.class, args);
    }
}
