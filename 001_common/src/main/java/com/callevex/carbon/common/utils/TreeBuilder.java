/*
 * Turns a flat list of ITreeNode into root nodes with their children attached. A root is any node
 * whose pid matches no id in the list. A breadth-first queue, seeded with the roots, then attaches
 * each node whose pid equals the id of the queued node.
 */
package com.callevex.carbon.common.utils;

import cn.hutool.core.collection.CollUtil;

import com.callevex.carbon.common.interfaces.ITreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder {

    public static <T extends ITreeNode> List<T> buildTree(List<? extends ITreeNode> nodeList) {
        List<T> tree = new ArrayList<>();
        if(CollUtil.isNotEmpty(nodeList)) {
            // 在列表中找不到父节点的作为根节点
            for (ITreeNode node : nodeList) {
                // Calls equals on id(), so a null id throws, while a node with a null pid becomes
                // a root.
                ITreeNode pnode = CollUtil.findOne(nodeList, n -> n.id().equals(node.pid()));
                if (pnode == null) {
                    tree.add((T) node);
                }
            }
        }

        // 逐层挂载子节点
        List<T> todoList = CollUtil.newArrayList(tree);
        // Nodes in a pid cycle have no root, so they are never queued and stay out of the tree.
        while (!todoList.isEmpty()) {
            T todonode = todoList.get(0);
            todoList.remove(0);
            nodeList.forEach(node -> {
                if (todonode.id().equals(node.pid())) {
                    todonode.addChild(node);
                    todoList.add((T) node);
                }
            });
        }
        return tree;
    }

}
