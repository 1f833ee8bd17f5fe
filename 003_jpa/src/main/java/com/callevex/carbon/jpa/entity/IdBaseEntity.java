/*
 * Mapped superclass that adds a generated Long primary key to the audit columns and the
 * logical-delete flag. The id comes from a Hibernate generic generator whose name and
 * implementation class are the IEntity constants. Unlike BaseEntity, the deleted flag is private,
 * so subclasses and callers reach it only through its getter and setter. AuditingEntityListener
 * fills the time and user columns on persist and update.
 */
package com.callevex.carbon.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.callevex.carbon.jpa.entity.anno.LogicDelete;
import com.callevex.carbon.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class IdBaseEntity implements IEntity {

    @Id
    @GenericGenerator(name = ID, strategy = ID_STRATEGY)
    @GeneratedValue(generator = ID)
    @Column(length = ID_LENGTH)
    public Long id;
    
    
    @Column(length=1, nullable = false)
    @NotNull(message = "逻辑删除字段不能为空")
    @LogicDelete
    private Integer deleted = 0;

    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false, length = 3)
    public Date createTime;

    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;

    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(length = 3)
    public Date modifyTime;

    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

    /**
     * With a non-null id, Spring Data's save treats the entity as existing and merges it instead
     * of persisting it, so the generator is not used.
     */
    public void setId(final Long id) {
        this.id = id;
    }
    
    public void setDeleted(final Integer deleted) {
        this.deleted = deleted;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateBy(final Long createBy) {
        this.createBy = createBy;
    }

    public void setModifyTime(final Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setModifyBy(final Long modifyBy) {
        this.modifyBy = modifyBy;
    }

    public Long getId() {
        return id;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public Long getModifyBy() {
        return modifyBy;
    }
}
