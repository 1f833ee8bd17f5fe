/*
 * Test entity with a name and an integer amount that inherits its id from IdBaseEntity. The
 * no-argument constructor is the one JPA requires, and the two-argument one builds test rows.
 */
package com.callevex.carbon.jpa;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Entity;

@Entity
public class TestItem extends IdBaseEntity {

    private String name;

    private Integer amount;

    public TestItem() {
    }

    public TestItem(String name, Integer amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
