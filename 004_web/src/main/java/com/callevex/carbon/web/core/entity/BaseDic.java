/*
 * JPA entity for a dictionary header whose items sit in a transient list and are not saved with
 * it. Both addItem overloads derive an item's dicKey as code plus "." plus value. of() builds a
 * predefined dictionary (embed true) from a ModuleDic by copying its code, name and description
 * and adding one item per option.
 */
package com.callevex.carbon.web.core.entity;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.jpa.entity.IdBaseEntity;
import com.callevex.carbon.web.module.ModuleDic;
import com.callevex.carbon.web.module.TextValueOption;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统字典
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseDic extends IdBaseEntity {

    @Column(length = 20)
    @NotBlank(message = "字典编码不能为空")
    private String code;//字典key
    @Column(length = 20)
    @NotBlank(message = "字典名不能为空")
    private String name;//字典名称
    private boolean embed = false;//预定义：true，后台预定义，一般来自模块包。false:系统自定义，可以自由修改
    @Column(length = 200)
    private String description;//描述

    @Transient
    private List<BaseDicItem> items = new ArrayList<>();//字典项

    /**
     * Keeps a dicKey that is already set and derives one otherwise. For example, code "sex" and
     * value "1" give "sex.1", and a null code gives "null.1". Unlike the other overload, it does
     * not set the item's code.
     */
    public void addItem(BaseDicItem item) {
        items = items == null ? new ArrayList<>() : items;
        if (StrUtil.isEmpty(item.getDicKey())) {
            item.setDicKey(this.code + "." + item.getValue());
        }
        this.items.add(item);
    }

    /**
     * Sets the new item's code to this dictionary's code and always derives its dicKey from the
     * value.
     */
    public void addItem(String text, String value) {
        items = items == null ? new ArrayList<>() : items;
        BaseDicItem item = new BaseDicItem();
        item.setCode(this.code).setText(text).setValue(value);
        item.setDicKey(this.code + "." + item.getValue());
        this.items.add(item);
    }

    /**
     * 将ModuleDic转换成BaseDic
     */
    public static BaseDic of(ModuleDic moduleDic) {
        BaseDic dic = new BaseDic().setCode(moduleDic.getCode()).setName(moduleDic.getName())
                .setDescription(moduleDic.getDescription()).setEmbed(true);
        for (TextValueOption opt : moduleDic.getOptions()) {
            dic.addItem(opt.getText(), opt.getValue());
        }
        return dic;
    }
}
