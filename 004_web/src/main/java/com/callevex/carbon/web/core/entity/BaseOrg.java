/*
 * JPA entity for an organisation record that can also sit in a tree. When the auditing listener
 * runs, Spring Data fills the created and modified user and time fields, and the `deleted` flag
 * starts at 0. Through the `ITreeNode` methods, `id()` and `pid()` expose the record's own key and
 * its parent key. `addChild` collects child nodes in a transient list that is never stored in the
 * database. Every setter returns `this`, so values can be set in one chained expression.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.common.interfaces.ITreeNode;
import com.callevex.carbon.jpa.entity.anno.LogicDelete;
import com.callevex.carbon.jpa.entity.interfaces.IEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

// 组织机构

@Entity
@EntityListeners(AuditingEntityListener.class)
public class BaseOrg implements IEntity, ITreeNode {

    /**
     * The key comes from the custom generator named `APP_ID`, which assigns it at persist time. A
     * new object therefore has a null id until it is saved.
     */
    @Id
    @GenericGenerator(name = "APP_ID", strategy = "com.callevex.carbon.jpa.id.AppIdGenerater")
    @GeneratedValue(generator = "APP_ID")
    @Column(length = 19, nullable = false)
    private Long id;

    /**
     * 机构代码
     */
    @Column(length = 255)
    private String code;

    /**
     * 创建者
     */
    @CreatedBy
    @Column(length = 19)
    private Long createBy;

    /**
     * 创建时间
     */
    @CreatedDate
    @Column(length = 26)
    private Date createTime;

    /**
     * 是否删除
     */
    @LogicDelete
    @Column(length = 1, nullable = false)
    private Integer deleted = 0;

    /**
     * 机构全称
     */
    @Column(length = 255)
    private String fullName;

    /**
     * 修改者
     */
    @LastModifiedBy
    @Column(length = 19)
    private Long modifyBy;

    /**
     * 修改时间
     */
    @LastModifiedDate
    @Column(length = 26)
    private Date modifyTime;

    /**
     * 机构名称
     */
    @Column(length = 255)
    private String name;

    /**
     * 排序
     */
    @Column(length = 10)
    private Integer orderNo;

    /**
     * 父id
     */
    @Column(length = 19)
    private Long pid;

    /**
     * 孩子
     */
    @Transient
    private List<BaseOrg> children;
    /**
     * 节点显示的文字
     */
    @Transient
    private String text;

    /**
     * This returns `name`, not the `text` field, so the displayed label always follows the
     * organisation name.
     */
    public String getText() {
        return name;
    }

    /**
     * The key is returned as `Object` to satisfy `ITreeNode`. The boxed `Long` is passed through
     * unchanged.
     */
    @Override
    public Object id() {
        return id;
    }

    /**
     * This returns the stored parent key, which is the id of the parent organisation record.
     */
    @Override
    public Object pid() {
        return pid;
    }

    /**
     * The list is created lazily on the first child, so a leaf keeps `children` as null rather
     * than an empty list.
     */
    @Override
    public void addChild(ITreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        // The node is cast to `BaseOrg`. Any other `ITreeNode` implementation passed in throws
        // `ClassCastException`.
        children.add((BaseOrg) node);
    }

    /**
     * Chained setters allow, for example, `new BaseOrg().setName("A").setPid(1L)` as one
     * expression.
     */
    public BaseOrg setId(final Long id) {
        this.id = id;
        return this;
    }

    public BaseOrg setCode(final String code) {
        this.code = code;
        return this;
    }

    public BaseOrg setCreateBy(final Long createBy) {
        this.createBy = createBy;
        return this;
    }

    public BaseOrg setCreateTime(final Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public BaseOrg setDeleted(final Integer deleted) {
        this.deleted = deleted;
        return this;
    }

    public BaseOrg setFullName(final String fullName) {
        this.fullName = fullName;
        return this;
    }

    public BaseOrg setModifyBy(final Long modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public BaseOrg setModifyTime(final Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public BaseOrg setName(final String name) {
        this.name = name;
        return this;
    }

    public BaseOrg setOrderNo(final Integer orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public BaseOrg setPid(final Long pid) {
        this.pid = pid;
        return this;
    }

    /**
     * This replaces the list reference itself. A later `addChild` appends to whatever list was
     * passed here, if it is non-null.
     */
    public BaseOrg setChildren(final List<BaseOrg> children) {
        this.children = children;
        return this;
    }

    /**
     * The stored `text` value is not what `getText` returns; `getText` reads `name`.
     */
    public BaseOrg setText(final String text) {
        this.text = text;
        return this;
    }

    public Long getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public Long getCreateBy() {
        return this.createBy;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Integer getDeleted() {
        return this.deleted;
    }

    public String getFullName() {
        return this.fullName;
    }

    public Long getModifyBy() {
        return this.modifyBy;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public String getName() {
        return this.name;
    }

    public Integer getOrderNo() {
        return this.orderNo;
    }

    public Long getPid() {
        return this.pid;
    }

    /**
     * This is null for a node that never received a child through `addChild` or `setChildren`.
     */
    public List<BaseOrg> getChildren() {
        return this.children;
    }
}
