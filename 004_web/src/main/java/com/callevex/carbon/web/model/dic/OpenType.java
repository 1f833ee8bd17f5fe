/*
 * Menu open modes as a dictionary enum. The value of each mode is its constant name and the text
 * is its label. TAB is the only mode.
 */
package com.callevex.carbon.web.model.dic;

import com.callevex.carbon.common.anno.AnnoDic;
import com.callevex.carbon.common.interfaces.IDic;

/**
 * 菜单打开方式
 */
@AnnoDic(code = "OpenType", name = "菜单打开方式")
public enum OpenType implements IDic {

    TAB("标签页");

    private final String text;

    OpenType(String text) {
        this.text = text;
    }

    @Override
    public String value() {
        return name();
    }

    @Override
    public String text() {
        return text;
    }
}
