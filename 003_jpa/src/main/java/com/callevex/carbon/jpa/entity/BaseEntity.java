/*
 * Mapped superclass with the same audit columns as AuditEntity plus a logical-delete flag column.
 * AuditingEntityListener fills the time and user fields on persist and update. The flag starts at
 * 0, so new entities are saved as not deleted unless a caller changes it. Dates are serialised by
 * fastjson as yyyy-MM-dd HH:mm:ss.
 */
package com.callevex.carbon.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.callevex.carbon.jpa.entity.anno.LogicDelete;
import com.callevex.carbon.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class BaseEntity implements IEntity {
    
    @Column(length=1, nullable = false)
    @NotNull(message = "逻辑删除字段不能为空")
    @LogicDelete
    public Integer deleted = 0;
    
    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false)
    public Date createTime;

    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;

    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date modifyTime;

    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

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
