/*
 * Custom view that draws a result gauge: a half ring across the top of the view, a filled part
 * proportional to a 0–100 progress with a white-to-colour gradient, five small dots along the
 * ring, and a correct or wrong icon at the tip of the filled part. The tip type selects both the
 * icon and the gradient's end colour. Setting progress clamps the value and invalidates the view;
 * setProgressWithAnimation drives that setter from 0 to a target.
 */
package com.talretix.lexueexercises.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ValueParser
import kotlin.math.cos
import kotlin.math.sin

class ExercisesResultProgress : View {

    /**
     * Half the ring's stroke width, set in initPaints. Insetting the arc box by this amount keeps
     * the thick stroke inside the view.
     */
    private var halfStroke: Float = 0.toFloat()

    private var progressValue: Int = 0

    private val progressPaint = Paint()

    private val backgroundPaint = Paint()

    private val dotPaint = Paint()

    /**
     * 正确，错误标识图标大小，即有多大
     */
    private val iconSize = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp14)
    /**
     * 正确，错误标识
     */
    private var tipDrawable: Drawable? = null
    /**
     * 圆弧的矩形box
     */
    private val rectF = RectF()

    private var tipType = -1

    private var tipColor = ValueParser.parseColor("#CCFFE8", ResourceUtils.getColor(context.resources, R.color._1FCF7C))

    /**
     * The halving is integer division, done before conversion: a 5dp size of 15 px gives a radius
     * of 7, not 7.5.
     */
    private val dotRadius = (ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5) / 2).toFloat()

    private val tipSpacing = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp3).toFloat()

    private val tipInset = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5).toFloat()

    /**
     * Values are clamped to 0..100 before being stored; for example, 130 becomes 100 and -5
     * becomes 0.
     */
    var progress: Int
        get() = progressValue
        set(progress) {
            var progress = progress
            if (progress < 0) {
                progress = 0
            } else if (progress > 100) {
                progress = 100
            }
            this.progressValue = progress
            invalidate()
        }

    var endProgress: Int = -1

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    init {
        initPaints()
    }

    private fun initPaints() {
        val strokeWidth = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10).toFloat()

        halfStroke = strokeWidth / 2

        progressPaint.style = Paint.Style.STROKE

        progressPaint.isAntiAlias = true

        progressPaint.strokeCap = Paint.Cap.ROUND

        progressPaint.strokeWidth = strokeWidth

        backgroundPaint.color = ValueParser.parseColor("#7FF4FFFA", Color.WHITE)

        backgroundPaint.style = Paint.Style.STROKE

        backgroundPaint.isAntiAlias = true

        backgroundPaint.strokeCap = Paint.Cap.ROUND

        backgroundPaint.strokeWidth = strokeWidth

        dotPaint.color = ValueParser.parseColor("#66FFFFFF", Color.WHITE)

        dotPaint.isAntiAlias = true
    }

    /**
     * Any type other than the two companion constants leaves the previous icon and colour
     * untouched. With the initial -1, no icon exists, so draw shows none.
     */
    private fun updateTip() {
        // 01.正确和错误标识处理

        if (tipType == TIP_TYPE_CORRECT) {
            // 正确

            // 绿色旁边一个√
            val drawableId = R.drawable.lexueexercise_icon_result_idot_green

            val drawable = ResourceUtils.getDrawable(context, drawableId)

            // The bounds are twice iconSize on each side, which is why draw shifts the canvas back
            // by iconSize to centre the icon on the tip point.
            drawable.setBounds(0, 0, iconSize shl 1, iconSize shl 1)

            this.tipDrawable = drawable

            // 进度条颜色与正确标识颜色统一
            tipColor = ValueParser.parseColor("#CCFFE8", ResourceUtils.getColor(context.resources, R.color._1FCF7C))
        } else if (tipType == TIP_TYPE_WRONG) {
            // 错误

            // 橙色标识
            val drawableId = R.drawable.lexueexercise_icon_result_idot_orange

            val drawable = ResourceUtils.getDrawable(context, drawableId)

            drawable.setBounds(0, 0, iconSize shl 1, iconSize shl 1)

            this.tipDrawable = drawable

            // 进度条颜色与错误标识颜色统一
            tipColor = ValueParser.parseColor("#FFEBCC", ResourceUtils.getColor(context.resources, R.color._FE9600))
        }
    }

    fun setTipType(type: Int) {
        this.tipType = type

        updateTip()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Both arcs start at -180 degrees, the left end, and sweep clockwise over the top. The
        // filled arc sweeps 180 × progress / 100, so progress 50 stops at the top.
        val x = width / 2

        val y = height / 2

        // Rebuilt on each draw so the gradient end tracks progress. At progress 50 in a 200 px
        // wide view, it runs from white at x 0 to tipColor at x 100, and stays tipColor beyond
        // that.
        progressPaint.shader = LinearGradient(
                0f,
                0f,
                width * (progress.toFloat() / 100),
                0f,
                Color.WHITE,
                tipColor,
                Shader.TileMode.CLAMP
        )

        // 确定弧线box
        rectF.set(halfStroke, halfStroke, width - halfStroke, height - halfStroke)

        // 绘制圆弧切分的背景进度条
        canvas.drawArc(
                rectF,
                -MAX_DEGREE.toFloat(),
                MAX_DEGREE.toFloat(),
                false,
                backgroundPaint
        )

        // 绘制圆弧切分的进度条
        canvas.drawArc(
                rectF,
                -MAX_DEGREE.toFloat(),
                (progress.toFloat() / 100) * MAX_DEGREE,
                false,
                progressPaint
        )

        // 确定圆点起始位置
        val dotLeftPadding = halfStroke * 2 + dotRadius + tipSpacing

        // Dots are placed at the left end, the right end and the top, each moved inward by a full
        // stroke width plus the dot radius and a spacing.
        canvas.drawCircle(dotLeftPadding, y.toFloat(), dotRadius, dotPaint)

        canvas.drawCircle(width - dotLeftPadding, y.toFloat(), dotRadius, dotPaint)

        canvas.drawCircle(x.toFloat(), dotLeftPadding, dotRadius, dotPaint)

        // Distance from the centre for the two diagonal dots at 45 degrees up-left and up-right.
        // It equals the top dot's distance only when width equals height.
        val radius = x - dotLeftPadding

        canvas.drawCircle(
                (x - radius * sin(
                        Math.toRadians(45.0))).toFloat(),
                (y - radius * cos(
                        Math.toRadians(45.0))).toFloat(),
                dotRadius,
                dotPaint
        )

        canvas.drawCircle(
                (x + radius * sin(
                        Math.toRadians(45.0))).toFloat(),
                (y - radius * cos(
                        Math.toRadians(45.0))).toFloat(),
                dotRadius,
                dotPaint
        )

        // 确定提示图标位置
        val degree = MAX_DEGREE * (progress.toFloat() / 100)

        // Both icon offsets come from x, half the width. For an angle d, the tip point is (x -
        // iconX·cos d, y - iconY·sin d): progress 0 gives (halfStroke, y), the left end, and
        // progress 50 gives (x, y - iconX), the top.
        val iconX = x - halfStroke
        val iconY = x - halfStroke

        val right = x + -1 * (iconX * cos(
                Math.toRadians(degree.toDouble())))
        val bottom = y - iconY * sin(
                Math.toRadians(degree.toDouble()))

        canvas.save()

        // 平移画布到目标位置，然后画对应的提示图标
        canvas.translate(
                right.toFloat() - iconSize,
                bottom.toFloat() - iconSize - (ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp3) - tipInset)
        )

        // The canvas was moved by -iconSize on both axes and, vertically, by a further 2dp down
        // (3dp minus tipInset's 5dp, subtracted). This centres the 2×iconSize icon just below the
        // tip point. A null tipDrawable draws nothing.
        tipDrawable?.draw(canvas)

        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Re-runs updateTip on every layout pass, reloading the drawable from resources each time.
        updateTip()
    }

    /**
     * Animates from 0, not from the current progress, using the animator's default duration. Each
     * frame goes through the clamping setter, so a target above 100 holds at 100, while
     * endProgress keeps the unclamped target.
     */
    fun setProgressWithAnimation(progress: Int) {
        endProgress = progress

        val valueAnimator = ValueAnimator.ofInt(0, endProgress)

        valueAnimator.addUpdateListener { animation -> this@ExercisesResultProgress.progress = animation.animatedValue as Int }

        valueAnimator.start()
    }

    companion object {

        /**
         * 正确
         */
        const val TIP_TYPE_CORRECT = 0
        /**
         * 错误
         */
        const val TIP_TYPE_WRONG = 1

        private const val MAX_DEGREE = 180

    }

}
