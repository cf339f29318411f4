/*
 * Shows the user's answer to an essay question for review: a header bar with a title, then the
 * attached files, then the answer text. Attachments are placed two to a row with a spacer between
 * them. A row left with one attachment is padded with an invisible copy so the visible item keeps
 * half the width. Tapping an attachment opens it in the office viewer or the image viewer,
 * depending on the file suffix. buildAnswer and saveAnswer do nothing, so the view never submits.
 */
package com.talretix.lexueexercises.view.essay.analysis

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView
import com.talretix.lexuelibrary.utils.FileTypeUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.ui.Navigator
import com.talretix.lexueui.vo.exercise.AttachmentsBean

class EssayAnalysisView(context: Context, converterContext: ExerciseState, inflater: LayoutInflater, answerAttachments: List<AttachmentsBean>?, answerText: String?) : ExerciseAnswerView(context, converterContext) {
    init {
        orientation = LinearLayout.VERTICAL
        // The header is a small vertical bar followed by the "my answer" title, laid out in a
        // horizontal row.
        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.gravity = Gravity.CENTER_VERTICAL
            val line = View(context)
            val layoutParams = LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16))
            layoutParams.setMargins(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1), 0, 0)
            line.layoutParams = layoutParams
            line.setBackgroundResource(R.drawable.lexueexercises_icon_analysis_title_header)
            linearLayout.addView(line)
            val title = TextView(context)
            title.setText(R.string.lexueexercises_analysis_my_answer)
            title.setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
            title.setTextSize(18f)
            title.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5), 0, 0, 0)
            linearLayout.addView(title)
            addView(linearLayout)
        }
        //作答的文件内容
        if (answerAttachments != null) {
            // Rows are filled in the order attachment, spacer, attachment, so a full row has 3
            // children. A new row starts only when one is full and more attachments remain. With 3
            // attachments, row one gets A, spacer, B, and row two gets C and a spacer. With 4, D
            // fills row two and no empty row follows. An empty list leaves one empty row.
            var view = createRow()
            addView(view)
            var size = answerAttachments.size
            var index = 0
            answerAttachments.forEach { bean: AttachmentsBean ->
                val attachmentView = createAttachmentView(inflater, bean)
                view!!.addView(attachmentView)
                //占位
                if (view!!.childCount == 1) {
                    view!!.addView(createSpacer(context))
                }
                if (view!!.childCount == 3 && index < size - 1) {
                    view = createRow()
                    addView(view)
                }
                index++
            }
            // A row ending with 2 children holds one attachment and a spacer. An invisible copy of
            // the last attachment fills the second slot, so the visible item keeps half the width.
            if (view!!.childCount == 2) {
                val createAttachmentView = createAttachmentView(inflater, answerAttachments[answerAttachments.size - 1])
                createAttachmentView.visibility = View.INVISIBLE
                view!!.addView(createAttachmentView)
            }
        }
        if (answerText != null) {
            // The decoration sizes are set on the converter before convert renders the text
            // answer.
            answerConverter.setDecoration(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
            val layout = answerConverter.convert(context, converterContext, answerText)
            layout.setPadding(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
            val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))

            layout.layoutParams = layoutParams
            addView(layout)
        }
    }

    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        return ExerciseRecord(examinationId, courseUnitId, questionId, null,false)
    }

    override fun saveAnswer() {
    }

    /**
     * Builds the fixed dp18-wide gap placed between the two attachments in a row.
     */
    private fun createSpacer(context: Context): View {
        val view = View(context)
        val layoutParams = LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp18), LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), 0, 0)
        view.layoutParams = LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp18), LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * Builds one attachment item. A width of 0 with weight 1 makes the two items in a row share
     * its width equally. On click, the suffix is the text after the last dot of the URL. With no
     * dot, lastIndexOf gives -1, so the whole URL is taken. Office suffixes open in the office
     * viewer and all others open as a large image.
     */
    private fun createAttachmentView(inflater: LayoutInflater, attachment: AttachmentsBean): View {
        val view = inflater.inflate(R.layout.lexueexercise_item_analysis_essay_attachment, null)
        var fileName = view.findViewById<TextView>(R.id.tv_name)
        fileName.setText(attachment.attachmentName)
        view.setOnClickListener {
            var fileUrl = attachment.attachmentUrl
            var suffix: String = fileUrl.substring(fileUrl.lastIndexOf(".") + 1)
            if (FileTypeUtils.isOfficeFile(suffix)) {
                Navigator.openOffice(this@EssayAnalysisView.context, fileUrl)
                return@setOnClickListener
            }
            Navigator.openBigImage(context, fileUrl)
        }
        var layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        view.layoutParams = layoutParams
        return view
    }

    /**
     * Each row is a horizontal LinearLayout with dp12 padding at the sides and dp8 at the top and
     * bottom.
     */
    private fun createRow(): LinearLayout {
        var view = LinearLayout(context)
        view.orientation = LinearLayout.HORIZONTAL
        view.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
        return view
    }
}
