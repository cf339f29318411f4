/*
 * Shows a downloaded office document in the view built by BaseReaderFragment, with progress,
 * failure and control overlays added on top. onActivityCreated reads the url and title from the
 * arguments and asks for storage write permission; a grant starts the download. startDownload
 * subscribes to a progress stream and shows each value; on completion openFile passes the file to
 * openDocument and turns a nonzero code into an error view, some of which retry on tap. The
 * full-screen button only requests an orientation, and onConfigurationChanged then updates
 * fullScreen, the title, the icon and the window flag. Hiding or destroying the fragment disposes
 * the running download.
 */
package com.talretix.lexueui.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.reader.BaseReaderFragment;
import com.talretix.lexuelibrary.helper.permission.PermissionHelper;
import com.talretix.lexuelibrary.utils.FileDownloader;
import com.talretix.lexuelibrary.utils.LogUtils;
import com.talretix.lexuelibrary.utils.DisplayUtils;
import com.talretix.lexuelibrary.utils.StorageDirs;
import com.talretix.lexuelibrary.utils.ToastUtils;
import com.talretix.lexuelibrary.view.ThrottledClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;

public class OfficeFragment extends BaseReaderFragment {

    /**
     * The overlay views are created in onCreateView, and only when the base view is a ViewGroup;
     * the methods below use them without null checks.
     */
    View progressView;
    TextView progressText;
    View failedView;
    TextView openErrorText;
    View mediaController;
    View topController;
    View bottomController;
    TextView titleView;
    ImageView fullScreenButton;
    View rootView;
    /**
     * Follows the orientation reported to onConfigurationChanged, not button taps;
     * toggleFullScreen reads it to choose which orientation to request.
     */
    boolean fullScreen = false;
    /**
     * Stays empty until onActivityCreated sets it; startDownload does nothing while it is empty.
     */
    String fileUrl = "";
    /**
     * Set by openFile to the text after the last dot of the file path, for example "pptx" for a
     * path ending in lesson.pptx.
     */
    String fileExtension = "";
    /**
     * The live subscription from startDownload, kept so that cancelDownload can stop it; each call
     * to startDownload overwrites it.
     */
    Disposable downloadDisposable;

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where
     * hideControlsRunnable runs.
     */
    Handler handler = new Handler();
    /**
     * Hides only the top and bottom bars; mediaController stays in place, so its touch listener
     * can still bring them back.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            topController.setVisibility(View.GONE);
            bottomController.setVisibility(View.GONE);
        }
    };

    /**
     * onActivityCreated reads these two keys back; the activity uses INTENT_TITLE for the name, so
     * the key changes at this boundary.
     */
    public static OfficeFragment newInstance(String name, String url) {
        OfficeFragment fragment = new OfficeFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_NAME", name);
        args.putString("INTENT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the progress view and the full-screen button and shows the failure view. The file is
     * used only by the retry for code 2. Code 1, code 3 and unknown codes show the view with no
     * retry, and an unknown code keeps whatever text the view last held.
     */
    private void showOpenError(int errorCode, final File file) {
        progressView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        // Clears a retry listener left by an earlier error, so only codes 2 and 99 make the view
        // clickable.
        failedView.setOnClickListener(null);
        switch (errorCode) {
            case 1:
                openErrorText.setText(getString(R.string.lexue_ui_office_open_error));
                break;
            case 2: // failed to open the downloaded file, a click retries
                openErrorText.setText(getString(R.string.lexue_ui_office_open_file_failed));
                failedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openFile always passes its file here, so the retry opens the same local
                        // file again without downloading it a second time.
                        if (file != null) {
                            progressView.setVisibility(View.GONE);
                            failedView.setVisibility(View.GONE);
                            fullScreenButton.setVisibility(View.GONE);
                            openFile(file);
                        }
                    }
                });
                break;
            case 3: // unsupported file format
                openErrorText.setText(getString(R.string.lexue_ui_office_unsupport_format));
                break;
            case 99: // download failed, a click downloads again
                openErrorText.setText(getString(R.string.lexue_ui_office_download_failed));
                failedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The onSubscribe callback in startDownload hides this failure view again
                        // and resets the progress to 0.
                        startDownload();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Inflated with attachToRoot false so the parent's layout params apply, and then added by
     * hand.
     */
    private void addProgressView(ViewGroup viewGroup) {
        progressView = LayoutInflater.from(getContext()).inflate(R.layout.lexueui_view_universal_progress_display, viewGroup, false);
        progressText = progressView.findViewById(R.id.tv_progress);
        viewGroup.addView(progressView);
    }

    /**
     * Clearing the field makes a second call do nothing, which matters because both
     * onHiddenChanged and onDestroy call this.
     */
    private void cancelDownload() {
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
            downloadDisposable = null;
        }
    }

    /**
     * Removing the pending hide before posting it again restarts the timer, so the bars stay for a
     * full 3000 ms after the last touch.
     */
    private void showControls() {
        topController.setVisibility(View.VISIBLE);
        bottomController.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 3000L);
    }

    /**
     * Returns without any message when the fragment is detached or hosted outside an Activity, so
     * no download starts then. A denial only shows a toast.
     */
    private void checkPermissionAndDownload() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        PermissionHelper.getInstance()
                .with((Activity) context)
                .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) {
                        if (isGranted) {
                            startDownload();
                        } else {
                            ToastUtils.showToast(context, R.string.permission_writing_for_office);
                        }
                    }
                });
    }

    /**
     * Names the local file after the url's last path segment in the download directory. For a url
     * ending in /docs/lesson.pptx the file is lesson.pptx.
     */
    private void startDownload() {
        Context context = getContext();
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        LogUtils.verbose("Office Viewer", "courseware start downloading");
        final String url = fileUrl;
        final String fileName = fileNameFrom(fileUrl);
        final File file = new File(StorageDirs.getDownloadDir(context), fileName);
        Observable<Integer> observable;
        // Any existing file with that name counts as already downloaded, so the stream completes
        // at once and goes straight to openFile.
        if (file.exists()) {
            // already downloaded, complete right away
            observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) {
                    e.onComplete();
                }
            });
        } else {
            observable = FileDownloader.create().download(context, url, file, true);
        }
        // The callbacks run in this order: onSubscribe first, which resets the progress to 0, then
        // one onNext per progress value, then either the error or the completion callback.
        downloadDisposable = observable.subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        updateProgress(value);
                        LogUtils.verbose("Office Viewer", "courseware downloading progress is " + value);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Code 99 lets a tap start the download again.
                        showOpenError(99, null);
                        LogUtils.error("Office Viewer", "courseware downloading has been failed");
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // The full-screen button is shown before openFile; if opening fails,
                        // showOpenError hides it again.
                        progressView.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                        fullScreenButton.setVisibility(View.VISIBLE);
                        openFile(file);
                    }
                },
                new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        progressText.setText(String.valueOf(0));
                        progressView.setVisibility(View.VISIBLE);
                        failedView.setVisibility(View.GONE);
                        fullScreenButton.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Only asks for a rotation. fullScreen and the UI change later, in onConfigurationChanged, and
     * only if the orientation really changes.
     */
    private void toggleFullScreen() {
        if (fullScreen) {
            setPortrait();
        } else {
            setLandscape();
        }
    }

    /**
     * Reached from onConfigurationChanged on a portrait configuration. The state and views are
     * updated before onScreenModeChanged is called.
     */
    private void exitFullScreen() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        fullScreen = false;
        titleView.setVisibility(View.VISIBLE);
        fullScreenButton.setImageResource(R.drawable.lexue_ui_icon_video_view_full_screen);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onScreenModeChanged();
    }

    /**
     * Reached from onConfigurationChanged on a landscape configuration. It mirrors exitFullScreen,
     * hiding the title but keeping its space.
     */
    private void enterFullScreen() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        fullScreen = true;
        titleView.setVisibility(View.INVISIBLE);
        fullScreenButton.setImageResource(R.drawable.lexue_ui_icon_video_view_shrink_screen);
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onScreenModeChanged();
    }

    /**
     * Returns the text after the last slash. A url without a slash has lastIndexOf of -1, so the
     * whole url is used as the name.
     */
    private String fileNameFrom(String url) {
        String name;
        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        } catch (Throwable throwable) {
            String result = "unresolvefilename.pptx";
            if (TextUtils.isEmpty(result)) {
                result = String.valueOf(System.currentTimeMillis());
            }
            throw throwable;
        }
        // A url that ends in a slash gives an empty name. That becomes the current milliseconds,
        // for example "1700000000000", so such a url never matches an existing file.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }

        return name;
    }

    /**
     * Starts hidden; showOpenError is the only place that shows it.
     */
    private void addFailedView(ViewGroup viewGroup) {
        failedView = LayoutInflater.from(getContext()).inflate(R.layout.lexueui_view_course_reader_open_failed, viewGroup, false);
        openErrorText = failedView.findViewById(R.id.tv_failed);
        viewGroup.addView(failedView);
        failedView.setVisibility(View.GONE);
    }

    /**
     * The extension is recorded before openDocument runs. A return of 0 means the file opened; any
     * other code goes to showOpenError together with the file for the code 2 retry.
     */
    private void openFile(File file) {
        final String path = file.getPath();
        // With no dot in the path, lastIndexOf gives -1, and the whole path becomes the extension.
        fileExtension = path.substring(path.lastIndexOf(".") + 1);
        int errorCode = openDocument(file);
        if (errorCode != 0) {
            showOpenError(errorCode, file);
        }
    }

    /**
     * The controller is inflated last in onCreateView, so it is drawn above the progress and
     * failure views.
     */
    private void addMediaController(ViewGroup rootView) {
        final Context context = getContext();

        mediaController = LayoutInflater.from(context).inflate(R.layout.lexueui_view_universal_media_display_controller, rootView, false);

        topController = mediaController.findViewById(R.id.top_media_controller);
        // The top padding equals the status bar height, because OfficeActivity makes the status
        // bar transparent and the bar would otherwise cover the controls.
        topController.setPadding(0, DisplayUtils.getStatusBarHeight(context), 0, 0);

        bottomController = mediaController.findViewById(R.id.bottom_media_controller);

        View backButton = mediaController.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Uses the context captured when the controller was inflated, so back goes through
                // the activity's landscape-first handling.
                if (context != null && context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        titleView = mediaController.findViewById(R.id.tv_title);
        // Starts shown, as fullScreen starts false; enterFullScreen hides it and exitFullScreen shows it again.
        titleView.setVisibility(View.VISIBLE);

        fullScreenButton = mediaController.findViewById(R.id.iv_full_screen);

        // Returns false, so the touch is not consumed here; only ACTION_DOWN restarts the hide
        // timer.
        mediaController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showControls();
                }
                return false;
            }
        });

        // Starts the auto-hide timer, so the bars disappear 3000 ms after the view is built unless
        // they are touched.
        showControls();

        rootView.addView(mediaController);
    }

    /**
     * Adds the overlays in the order progress, failure, controller, so later views are drawn on
     * top. This is skipped when the base view is not a ViewGroup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) view;
            addProgressView(rootView);
            addFailedView(rootView);
            addMediaController(rootView);
        }
        if (view != null) {
            this.rootView = view;
            return this.rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops progress and completion callbacks from touching the views after the
        // fragment is gone.
        cancelDownload();
    }

    /**
     * Only requests the rotation; the resulting configuration change calls exitFullScreen.
     */
    void setPortrait() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug("Office Viewer hidden changed: " + hidden);
        if (hidden) {
            // Showing the fragment again does not restart the download; the earlier progress view
            // state simply remains.
            cancelDownload();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any early return leaves fileUrl empty and starts no download. An empty (not null) url
        // goes on, but startDownload stops at its empty check.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("INTENT_URL");
        if (url == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        String name = bundle.getString("INTENT_NAME");
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.view_file);
        }
        titleView.setText(name);
        // The listener is attached here, after the arguments check, so the button does nothing
        // when there is no url to show.
        fullScreenButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                toggleFullScreen();
            }
        });

        fileUrl = url;
        // fileUrl must be set before this call, because startDownload reads it rather than taking
        // a parameter.
        checkPermissionAndDownload();
    }

    /**
     * Only requests the rotation; the resulting configuration change calls enterFullScreen.
     */
    void setLandscape() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the full-screen state unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        }
    }

    /**
     * Shows the value exactly as the downloader emits it, with no formatting.
     */
    private void updateProgress(int i) {
        progressText.setText(String.valueOf(i));
    }
}
