/*
 * Shows the photos attached to an essay answer as a four-column grid that ends in a take-photo
 * tile, and uploads each picked image as soon as it is added. Tapping the tile calls openPicker.
 * The picker result arrives through a callback that is registered only while the view is attached
 * to a window. addItems places the new photos before the tile and starts uploadPhoto for each one.
 * When an upload completes, the photo's remote URL is stored and the answer is saved again.
 * buildAnswer collects the URLs of fully uploaded photos. The adapter's item list is the shared
 * state: the tile stays last, and each item's position must equal its index so that the upload
 * callbacks refresh the correct row.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.view.ExercisesUploadProgressView
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.oss.ImageUploader
import com.talretix.lexuelibrary.oss.OssManager
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.ui.Navigator
import com.talretix.lexueui.ui.PermissionHelper
import com.talretix.lexueui.view.PressableImageView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 答题选项中的拍照解题view
 */
class EssayPhotoView(context: Context, converterContext: ExerciseState, list: MutableList<String>?)
    : ExerciseAnswerView(context, converterContext) {

    private val recyclerView = RecyclerView(context)

    /**
     * Photos occupy indices 0 to size-2, and the take-photo tile always sits at the last index.
     */
    private val adapter = PhotoAdapter(context)

    init {
        // The four columns match the width computed in PhotoViewHolder, which divides the screen
        // width by 4.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        // The tile is appended before the restored photos are added, so the inserts below push it
        // to the end.
        adapter.appendItem(PhotoItem.createTakePhotoItem())
        recyclerView.adapter = adapter
        addView(recyclerView)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // PhotoViewHolder subtracts these same two dp4 margins before it sizes the tiles.
        params.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4), 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4), 0)
        recyclerView.layoutParams = params
        // Restored entries are already uploaded, so progress 100 counts them in buildAnswer and
        // leaves their percentage text blank. They have no local uri, so displayUri falls back to
        // the url.
        list?.forEachIndexed { i, en ->
            val item = PhotoItem()
            item.progress = 100
            item.position = i
            item.url = en
            item.kind = PhotoItem.KIND_PHOTO
            // With two restored URLs, they go to indices 0 and 1 and the tile moves to index 2.
            adapter.insertItem(item.position, item)
        }
    }


    /**
     * Cancels any upload still running, which also ends the store's loading through doOnDispose.
     * It then removes the item and saves the answer again.
     */
    private fun resetItem(item: PhotoItem) {
        item.disposable?.get()?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        adapter.removeItem(item, item.position)
        // Removing an item shifts every later row up by one, so the positions are renumbered to
        // keep the notifyItemChanged calls in uploadPhoto on the right rows.
        adapter.items.forEachIndexed { i, it -> it.position = i }
        notifyOptionChanged()
    }

    /**
     * If the two lists differ in length, the whole batch is ignored. Each new photo goes just
     * before the tile: from [A, tile], the first goes to index 1, giving [A, B, tile], and the
     * next goes to index 2.
     */
    private fun addItems(paths: List<String>, uris: List<Uri>) {
        if (paths.size != uris.size)
            return
        for (i in 0 until paths.size) {
            val item = PhotoItem()
            item.kind = PhotoItem.KIND_PHOTO
            item.path = paths[i]
            item.localFileUri = uris[i]
            item.position = adapter.items.size - 1
            adapter.items.add(item.position, item)
            uploadPhoto(item)
        }
        // Only one full refresh runs after the batch, while the uploads have already been started
        // per item.
        adapter.notifyDataSetChanged()
    }

    /**
     * The picker only opens when the view is hosted in a BaseExercisesActivity.
     */
    private fun openPicker() {
        val context = context
        if (context is BaseExercisesActivity) {
            // Counts the free slots out of 9 photos, ignoring the tile. With 3 photos the list
            // holds 4 items, so 9 - 3 = 6 more may be picked.
            val i = 9 - (adapter.items.size - 1)
            if (i <= 0) {
                ToastUtils.showToast(context, R.string.lexueexercises_exercise_question_essay_add_photo_max)
                return
            }
            // The request code is this view's hash masked to its low 16 bits, and the callback
            // checks the same masked value.
            PermissionHelper.pickImageWithPermission(i, context, hashCode() and 0xFFFF)
        }
    }

    /**
     * Results that arrive while the view is detached are not received. If either list is missing,
     * the result is dropped, and an empty path list adds nothing.
     */
    private val callback: BaseExercisesActivity.ActivityResultCallback = object : BaseExercisesActivity.ActivityResultCallback {
        override fun onResult(i: Int, j: Int, intent: Intent?) {
            if (PermissionHelper.checkActivityResult(i, j, this@EssayPhotoView.hashCode() and 0xFFFF)) {
                val stringList = PermissionHelper.getStringList(intent) ?: return
                val uriList = PermissionHelper.getUriList(intent) ?: return
                if (stringList.isNotEmpty()) {
                    addItems(stringList, uriList)
                }
            }
        }
    }

    /**
     * Every change to the photo set is saved right away.
     */
    private fun notifyOptionChanged() {
        saveAnswer()
    }

    /**
     * If there is no path, or the uploader returns no observable, nothing happens. The upload runs
     * on the IO scheduler and its callbacks run on the main thread.
     */
    private fun uploadPhoto(item: PhotoItem) {
        val path = item.path ?: return
        OssManager.getUploader().uploadImage(path)?.let { q ->
            val store = viewModel?.currentAnswerStore
            // Holds the latest emission, so that onComplete can tell whether the upload really
            // finished.
            var uploadResult: ImageUploader.UploadResult? = null
            // When resetItem cancels an upload, neither onError nor onComplete runs, so loading is
            // ended here.
            q.doOnDispose(Action { store?.endLoading() })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ImageUploader.UploadResult> {
                        override fun onNext(result: ImageUploader.UploadResult) {
                            LogUtils.verbose(result.toString())
                            uploadResult = result
                            item.progress = result.progress
                            adapter.notifyItemChanged(item.position)
                        }

                        // The weak reference lets resetItem cancel this upload. Each beginLoading
                        // is matched by exactly one endLoading on error, completion or disposal.
                        override fun onSubscribe(d: Disposable) {
                            item.disposable = WeakReference(d)
                            store?.beginLoading()
                        }

                        // Progress -1 makes bindItem show the failure text, and tapping that text
                        // retries the upload.
                        override fun onError(e: Throwable) {
                            store?.endLoading()
                            item.progress = -1
                            item.disposable = null
                            adapter.notifyItemChanged(item.position)
                            LogUtils.error(e.toString())
                        }

                        // Completing the stream counts as success only if the last result reports
                        // the upload finished. Otherwise the photo is marked as failed, just as on
                        // error.
                        override fun onComplete() {
                            store?.endLoading()
                            item.disposable = null
                            if (uploadResult?.isUploadFinished == true) {
                                item.url = OssManager.getImageUrl(uploadResult!!.objectKey)
                                notifyOptionChanged()
                            } else {
                                item.progress = -1
                                adapter.notifyItemChanged(item.position)
                            }
                        }

                    })
        }
    }

    /**
     * progress runs from 0 to 100 while uploading and is -1 after a failure. kind tells the
     * take-photo tile apart from a photo.
     */
    class PhotoItem {
        var progress: Int = 0
        var kind: Int = KIND_PHOTO
        var position: Int = 0
        var url: String = ""
        var path: String? = ""
        var localFileUri: Uri? = Uri.EMPTY
        /**
         * Prefers the local file uri, then the remote url string, and otherwise returns Uri.EMPTY.
         * The type is Any because the result can be either a Uri or a String.
         */
        val displayUri: Any
            get() {
                if (localFileUri != null && localFileUri != Uri.EMPTY) {
                    return localFileUri!!
                }
                if (!TextUtils.isEmpty(url)) {
                    return url
                }
                return Uri.EMPTY
            }
        /**
         * Set while an upload is running and cleared when it ends, so resetItem can cancel the
         * upload in progress.
         */
        var disposable: WeakReference<Disposable>? = null

        companion object {
            val KIND_PHOTO = 0
            val KIND_TAKE_PHOTO = 1

            fun createTakePhotoItem(): PhotoItem {
                val item = PhotoItem()
                item.kind = KIND_TAKE_PHOTO
                return item;
            }
        }

        val isTakePhoto: Boolean
            get() = (kind == KIND_TAKE_PHOTO)

    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: LexueImageView = itemView.findViewById(R.id.image)
        val takePhotoView: PressableImageView = itemView.findViewById(R.id.iv_take_photo)
        val closeView: ImageView = itemView.findViewById(R.id.iv_close)
        val progressView: ExercisesUploadProgressView = itemView.findViewById(R.id.progress)
        val progressText: TextView = itemView.findViewById(R.id.tv_progress)

        init {
            val context = itemView.context
            // Each tile is square: the screen width minus two dp4 margins, divided by 4. For
            // example, a 1080 px screen with 12 px margins gives (1080 - 24) / 4 = 264 px.
            val w = (DisplayUtils.getScreenWidth(context) - (ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4) shl 1)) / 4
            itemView.layoutParams = RecyclerView.LayoutParams(w, w)
        }
    }

    inner class PhotoAdapter(context: Context) : BaseRecyclerAdapter<PhotoItem, PhotoViewHolder>(context) {
        override fun getItemLayout(pos: Int): Int {
            return R.layout.lexueexercise_item_option_essay
        }

        override fun createViewHolder(convertView: View, pos: Int): PhotoViewHolder {
            return PhotoViewHolder(convertView);
        }

        /**
         * The tile shows only the camera button. A photo shows its image, the progress, a close
         * button that calls resetItem, and a tap on the image that opens it full size.
         */
        override fun bindItem(pos: Int, convertView: View?, holder: PhotoViewHolder, data: PhotoItem) {

            if (data.isTakePhoto) {
                holder.takePhotoView.setOnClickListener {
                    openPicker()
                }
                holder.takePhotoView.visibility = View.VISIBLE
                holder.imageView.visibility = View.GONE
                holder.progressView.visibility = View.GONE
                holder.progressText.visibility = View.GONE
                holder.closeView.visibility = View.GONE
            } else {
                holder.takePhotoView.visibility = View.GONE
                holder.imageView.visibility = View.VISIBLE
                ImageLoader.loadRounded(context, holder.imageView, data.displayUri, 0, 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4))
                holder.progressView.visibility = View.VISIBLE
                holder.progressText.visibility = View.VISIBLE
                holder.progressView.progress = data.progress
                // A running upload shows large text such as "37%", and the text stays blank once
                // progress reaches 100. Only a negative progress shows the smaller failure text,
                // which retries on tap.
                if (data.progress >= 0) {
                    holder.progressText.textSize = 24.toFloat()
                    holder.progressText.text = if (data.progress == 100)
                        ""
                    else
                        String.format("%d%%", data.progress)
                    holder.progressText.setOnClickListener {
                        Navigator.openBigImage(context, data.displayUri)
                    }
                } else {
                    holder.progressText.textSize = 12.toFloat()
                    holder.progressText.text = context.getString(R.string.lexueexercises_essay_upload_answer_failed)
                    holder.progressText.setOnClickListener {
                        uploadPhoto(data)
                    }
                }
                holder.imageView.setOnClickListener {
                    Navigator.openBigImage(context, data.displayUri)
                }
                holder.closeView.visibility = View.VISIBLE
                holder.closeView.setOnClickListener {
                    resetItem(data)
                }
            }
        }
    }

    /**
     * Registering here and unregistering in onDetachedFromWindow means the activity holds the
     * callback only while the view is on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.debug("Option essay view is attached to window")
        (context as? BaseExercisesActivity)?.addActivityResultCallback(callback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.debug("Option essay view is detached from window")
        (context as? BaseExercisesActivity)?.removeActivityResultCallback(callback)
    }

    /**
     * Only items with progress of at least 100 are collected. This leaves out the tile (progress
     * 0), failed uploads (-1) and uploads still running. With no photos collected, it returns the
     * same empty record with a false flag; otherwise it stores the URL list under
     * "essayAnswerImages" with a true flag.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        val json = mutableMapOf<String, Any>()
        val list = mutableListOf<String>()
        adapter.items.forEach {
            if (it.progress >= 100)
                list.plusAssign(it.url)
        }
        if (list.isEmpty())
            return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
        json.put("essayAnswerImages", list)
        return ExerciseRecord(examinationId, courseUnitId, questionId, json, true)
    }
}
