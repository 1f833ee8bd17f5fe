/*
 * Checks TreeBuilder.buildTree with a test node type that keeps its id, its parent id and a child
 * list. Nodes given out of order must end up under their parents, and nodes whose parent is absent
 * must come back as roots.
 */
package com.callevex.carbon.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.callevex.carbon.common.interfaces.ITreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeBuilderTest {

    static class Node implements ITreeNode {
        final Long id;
        final Long pid;
        final List<ITreeNode> children = new ArrayList<>();

        Node(long id, long pid) {
            this.id = id;
            this.pid = pid;
        }

        public Object id() {
            return id;
        }

        public Object pid() {
            return pid;
        }

        public void addChild(ITreeNode node) {
            children.add(node);
        }
    }

    @Test
    void childrenHangUnderParentsAndOrphansAreRoots() {
        Node root = new Node(1, 0);
        Node child = new Node(2, 1);
        Node grandChild = new Node(3, 2);
        // Parent id 99 matches no node, so this node is expected at top level next to the real
        // root.
        Node orphan = new Node(4, 99);
        // The input lists children before their parents, so the result must not depend on parents
        // coming first.
        List<Node> tree = TreeBuilder.buildTree(Arrays.asList(grandChild, child, root, orphan));

        // Roots keep their input order, root before orphan, and only nodes without a present
        // parent are returned.
        assertEquals(Arrays.asList(root, orphan), tree);
        assertEquals(Arrays.asList(child), root.children);
        assertEquals(Arrays.asList(grandChild), child.children);
    }
}
