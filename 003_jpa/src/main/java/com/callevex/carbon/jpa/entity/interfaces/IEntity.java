/*
 * Shared constants for entity IDs: generator name, generator class name and column length.
 */
package com.callevex.carbon.jpa.entity.interfaces;

public interface IEntity {
    String ID = "APP_ID";
    String ID_STRATEGY = "com.callevex.carbon.jpa.id.AppIdGenerater";
    int ID_LENGTH = 18;
}
