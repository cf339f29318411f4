// Stand-in for the tap listener of PhotoDraweeView (me.relex.photodraweeview; not served, reached by the
// app under the obfuscated b.a.a.f): told of a single tap on the photo, with its position.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
