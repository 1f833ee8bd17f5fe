/*
 * Test entity with a generated Long id and a Long logic-delete flag that starts at 0, so logic
 * delete can be tested on a non-boolean column.
 */
package com.callevex.carbon.jpa;

import com.callevex.carbon.jpa.entity.anno.LogicDelete;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 逻辑删除字段为Long的测试实体
 */
@Entity
public class TestFlagItem {

    @Id
    @GeneratedValue
    private Long id;

    @LogicDelete
    private Long deleted = 0L;

    public Long getId() {
        return id;
    }

    public Long getDeleted() {
        return deleted;
    }

    public void setDeleted(Long deleted) {
        this.deleted = deleted;
    }
}
