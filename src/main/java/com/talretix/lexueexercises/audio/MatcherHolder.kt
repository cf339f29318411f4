/*
 * Builds regex matchers for bracketed placeholders in exercise text: [%completion%],
 * [%image_...%], and [%audio_...%] or [%video_...%]. Each call compiles a new Pattern. The lazy
 * .+? stops at the first closing %], so "[%image_a%][%image_b%]" yields two matches.
 */
package com.talretix.lexueexercises.audio

import java.util.regex.Matcher
import java.util.regex.Pattern

class MatcherHolder {
    companion object Matchers {
        fun completionMatcher(span: CharSequence): Matcher {
            return Pattern.compile(
                    "\\[%" + "completion" + "%\\]").matcher(span)
        }

        fun imageMatcher(span: CharSequence): Matcher {
            return Pattern.compile(
                    "\\[%" + "image" + "_.+?" + "%\\]").matcher(span)
        }

        fun mediaMatcher(span: CharSequence): Matcher {
            return Pattern.compile(
                    "(\\[%" + "audio" + "_.+?" + "%\\])|(\\[%" + "video" + "_.+?" + "%\\])").matcher(span)
        }
    }
}
