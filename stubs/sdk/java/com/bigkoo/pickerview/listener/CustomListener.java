// Stand-in for Android-PickerView (com.bigkoo.pickerview; not served, reached by the app under the obfuscated
// com.a.a.d.a): handed the picker's custom layout once it is inflated, to wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
