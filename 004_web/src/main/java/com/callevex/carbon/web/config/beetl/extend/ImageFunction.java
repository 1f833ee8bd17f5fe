/*
 * Beetl template function, registered as "image", that turns a stored value into an image URL.
 */
package com.callevex.carbon.web.config.beetl.extend;

import cn.hutool.core.util.StrUtil;

import org.beetl.core.Context;

/**
 * @description: 返回图片地址
 */
public class ImageFunction {

    public static final String NAME = "image";

    public static String url(Object o, Context ctx) {
        String value = o.toString();
        // A value containing "/" is treated as a ready path, so "/img/a.png" is returned
        // unchanged. Any other value, such as "abc123", becomes "core/file/static?key=abc123". The
        // value must not be null, because toString is called on it.
        if (StrUtil.contains(value, "/")) {
            return value;
        } else {
            return "core/file/static?key=" + value;
        }

    }
}
