/*
 * Plain holder for a name and a Long total, returned by TestItemDao.totals as a query result row
 * that is not an entity.
 */
package com.callevex.carbon.jpa;

/**
 * 非实体的查询结果
 */
public class NameTotal {

    private String name;

    private Long total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
