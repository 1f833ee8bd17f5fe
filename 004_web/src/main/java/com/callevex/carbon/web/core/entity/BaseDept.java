/*
 * JPA entity for one department row that also serves as a node in a department tree. Spring Data's
 * auditing listener, registered on the class, fills the creator and modifier ids and times when
 * auditing is enabled. Each row links to its parent through pid. Tree-building code can call id(),
 * pid() and addChild() to nest rows into the transient children list.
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
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * 部门
 */
@Getter
@Setter
@Accessors(chain = true)
@Entity
@EntityListeners(AuditingEntityListener.class)
public class BaseDept implements IEntity, ITreeNode {
    @Id
    @GenericGenerator(name = "APP_ID", strategy = "com.callevex.carbon.jpa.id.AppIdGenerater")
    @GeneratedValue(generator = "APP_ID")
    @Column(length = 19, nullable = false)
    private Long id;//ID
    @Column(length = 255)
    private String code;//代码
    @CreatedBy
    @Column(length = 19)
    private Long createBy;//创建人ID
    @CreatedDate
    @Column(length = 26)
    private Date createTime;//创建日期
    /**
     * Defaults to 0, so a new row is saved as not deleted, and the column rejects null.
     */
    @LogicDelete
    @Column(length = 1, nullable = false)
    private Integer deleted = 0;//逻辑删除标记
    @Column(length = 255)
    private String fullName;//完整名称
    @LastModifiedBy
    @Column(length = 19)
    private Long modifyBy;//修改人ID
    @LastModifiedDate
    @Column(length = 26)
    private Date modifyTime;//修改日期
    @Column(length = 255)
    @NotBlank(message = "部门名称不能为空")
    private String name;//名称
    @Column(length = 10)
    private Integer orderNo;//排序号
    @Column(length = 19)
    @NotNull(message = "组织机构不能为空")
    private Long orgId;//组织ID
    /**
     * Validation requires a value, so even a top-level department must carry some parent id.
     */
    @Column(length = 19)
    @NotNull(message = "上级部门不能为空")
    private Long pid;//父ID

    /**
     * Transient, like text, so the built tree exists only in memory and is never stored.
     */
    @Transient
    private List<BaseDept> children;

    @Transient
    private String text;

    /**
     * Returns name instead of the text field, so Lombok generates no getter for text and setting
     * text has no effect on what is read.
     */
    public String getText() {
        return this.name;
    }

    @Override
    public Object id() {
        return this.id;
    }

    @Override
    public Object pid() {
        return this.pid;
    }

    /**
     * Creates the list on first use. The cast throws ClassCastException for any node that is not a
     * BaseDept.
     */
    @Override
    public void addChild(ITreeNode node) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add((BaseDept) node);
    }
}
