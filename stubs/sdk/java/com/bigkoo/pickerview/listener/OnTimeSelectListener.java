// Stand-in for Android-PickerView (com.bigkoo.pickerview; not served, reached by the app under the obfuscated
// com.a.a.d.e): told the date the wheels show when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
