/*
 * Immutable link from a field to a dictionary, named by its code.
 */
package com.callevex.carbon.web.model;

import lombok.Getter;

/**
 * 字段关联的字典
 */
@Getter
public class JoinDic {

    private final String dicCode;

    public JoinDic(String dicCode) {
        this.dicCode = dicCode;
    }
}
