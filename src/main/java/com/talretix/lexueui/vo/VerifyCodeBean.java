package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

/**
 * Answer to sending or checking an SMS code; the app stamps it with the phone it was for.
 */
public class VerifyCodeBean extends BaseBean {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
