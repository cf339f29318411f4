// Stand-in for Android-PickerView (com.bigkoo.pickerview; not served, reached by the app under the obfuscated
// com.a.a.d.c): told when the picker has been dismissed.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
