/*
 * Text and value pair of strings that can be built empty for binding or with both fields at once.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 文字-值选项
 */
@Getter
@Setter
@NoArgsConstructor
public class TextValueOption {

    private String text;

    private String value;

    public TextValueOption(String text, String value) {
        this.text = text;
        this.value = value;
    }
}
