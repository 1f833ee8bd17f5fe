/*
 * Value-text pair whose value is untyped, because the type of the source column varies.
 */
package com.callevex.carbon.web.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 从任意表读取的一行值和文字
 */
@Getter
@Setter
public class TableDicItem {

    private Object value;

    private String text;
}
