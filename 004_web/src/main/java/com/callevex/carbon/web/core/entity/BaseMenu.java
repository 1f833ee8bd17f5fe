/*
 * Stored menu entry that also acts as a tree node. id() and pid() expose its own id and its parent
 * id, and addChild collects children in a list that is not saved. Built-in menus come from module
 * menus through of(), which copies code, name and URL, sets TAB and marks the menu embedded.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.common.interfaces.ITreeNode;
import com.callevex.carbon.jpa.entity.IdBaseEntity;
import com.callevex.carbon.web.model.dic.OpenType;
import com.callevex.carbon.web.module.ModuleMenu;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统菜单
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseMenu extends IdBaseEntity implements ITreeNode {

    @Column(length = 40)
    @NotBlank(message = "菜单编码不能为空")
    private String code;//菜单编码
    @Column(length = 40)
    @NotBlank(message = "菜单名称不能为空")
    private String name;//菜单名称
    @Column(length = 200)
    private String url;//菜单地址
    @Column(length = 40)
    private String icon;//图标
    private Long pid;//父菜单ID
    private Integer orderNo;//排序号
    @Enumerated(EnumType.STRING)
    @Column(length = 20)
    private OpenType openType = OpenType.TAB;//打开方式
    private boolean embed = false;//内置菜单,来自模块包

    /**
     * Not persisted. It stays null until the first child is added, so a leaf keeps null rather
     * than an empty list.
     */
    @Transient
    private List<BaseMenu> children;

    /**
     * 将模块菜单转换成内置菜单
     */
    public static BaseMenu of(ModuleMenu menu) {
        return new BaseMenu().setCode(menu.getCode()).setName(menu.getName()).setUrl(menu.getUrl())
                .setOpenType(OpenType.TAB).setEmbed(true);
    }

    @Override
    public Object id() {
        return getId();
    }

    @Override
    public Object pid() {
        return pid;
    }

    @Override
    public void addChild(ITreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        // The cast expects every child node to be a BaseMenu. Any other ITreeNode throws
        // ClassCastException.
        children.add((BaseMenu) node);
    }
}
