package com.talretix.lexuelibrary.net.rxhttp;

import java.util.Map;

/**
 * 处理 api 参数的一些常用操作。比如签名、增加 Token 等。
 */
public class ParamProcessor {
    /**
     * @param params 传入的原始参数
     * @return 处理后的参数
     */
    public Map<String, Object> process(Map<String, Object> params) {
        // The default returns the same map, possibly null. Callers must handle null.
        return params;
    }

}
