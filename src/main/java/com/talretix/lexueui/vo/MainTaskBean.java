package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

/**
 * Answer of the main task request; only its envelope is used.
 */
public class MainTaskBean extends BaseBean {
}
