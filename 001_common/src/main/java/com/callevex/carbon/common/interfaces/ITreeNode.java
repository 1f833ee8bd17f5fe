/*
 * Node contract TreeBuilder uses to attach children by matching pid to id.
 */
package com.callevex.carbon.common.interfaces;

public interface ITreeNode {

    Object id();

    Object pid();

    void addChild(ITreeNode node);

}
