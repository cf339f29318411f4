/*
 * A card that inflates a video layout, loads the cover image into it and opens the player for url
 * when tapped.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.talretix.lexueexercises.R
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.ui.Navigator
import com.talretix.lexuelibrary.view.LexueImageView

class VideoCardView(
    context: Context,
    val name: String,
    val url: String,
    val cover: String,
    val playIconLength: Int
    ) : FrameLayout(context) {
    init {
        inflateView()
    }

    fun inflateView() {
        var inflated = LayoutInflater.from(context).inflate(R.layout.lexueexercises_layout_exercise_video, this, true)

        inflated.findViewById<ImageView>(R.id.iv_play).apply {
            // A playIconLength of zero or less keeps the layout's own icon size. A positive value
            // sets both width and height to it.
            if (playIconLength > 0) {
                val lp = this.layoutParams
                lp.width = playIconLength
                lp.height = playIconLength
                this.layoutParams = lp
            }
        }

        ImageLoader.load(context, inflated.findViewById<LexueImageView>(R.id.iv_cover), cover)

        // With attachToRoot true, inflate returns this card, so the whole card takes the tap.
        inflated.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                Navigator.playVideo(context, url, "")
            }
        })
    }
}
