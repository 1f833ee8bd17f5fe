/*
 * Contract for entries that expose a string value and its display text.
 */
package com.callevex.carbon.common.interfaces;

public interface IDic {

    String value();

    String text();

}
