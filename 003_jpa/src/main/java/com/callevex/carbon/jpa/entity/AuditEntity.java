/*
 * Mapped superclass that gives entities four audit columns, filled by Spring Data's
 * AuditingEntityListener: the creation time and user when a row is first persisted, and the
 * modification time and user on later updates. The creation columns are marked updatable=false, so
 * UPDATE statements leave them as first written. Dates are serialised by fastjson as yyyy-MM-dd
 * HH:mm:ss. The user columns are filled only when an AuditorAware bean supplies a Long.
 */
package com.callevex.carbon.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.callevex.carbon.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class AuditEntity implements IEntity {

    /**
     * Written once at insert; the updatable=false mapping keeps later merges from overwriting it.
     */
    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false)
    public Date createTime;

    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;

    /**
     * Under Spring Data's default settings this is also set at creation, so a new row starts with
     * modifyTime equal to createTime.
     */
    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date modifyTime;

    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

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
