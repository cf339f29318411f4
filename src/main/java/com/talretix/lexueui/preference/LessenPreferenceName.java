/*
 * Names the per-user preference file for lessons and builds its keys, each a fixed prefix plus the
 * ids. For example, learnVideoKey(3L, 7L) gives LEARNVIDEO_3_7, and a null id appears as the text
 * null.
 */
package com.talretix.lexueui.preference;

public class LessenPreferenceName implements PreferenceName {

	@Override
	public String getPreferenceName() {
		return "PREFERENCE_LESSEN";
	}

    public static String lessenFirstEnterKey(Long paperId) {
        return "LESSENFIRSTENTER_" + paperId;
    }

    public static String lastLearnMarkKey(Long courseId) {
        return "LASTLEARNMARK_" + courseId;
    }

    public static String lastLearnVideoKey(Long lessenId) {
        return "LASTLEARNVIDEO_" + lessenId;
    }

    public static String learnVideoKey(Long lessenId, Long videoId) {
        return "LEARNVIDEO_" + lessenId + "_" + videoId;
    }
}
