/*
 * Drives the organisation and department endpoints over HTTP after logging in: each test saves
 * rows through JSON posts, reads them back through get and tree endpoints, checks that a search
 * narrows the tree, then deletes a row and checks that it is flagged deleted and drops out of the
 * tree. The helpers save, msg and named wrap the shared post and JSON checks, and the last asserts
 * pin the messages returned when an id is missing.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class OrgDeptTest extends AppTestSupport {

    /**
     * Posts to path plus "/save" and fails with the whole response when success is false, so a
     * rejected save shows why; the new id is read from data.id.
     */
    private long save(String path, String... params) {
        JsonNode result = postJson(path + "/save", params);
        assertTrue(result.get("success").asBoolean(), result.toString());
        return result.get("data").get("id").asLong();
    }

    private String msg(String path) {
        return postJson(path).get("msg").asText();
    }

    /**
     * Returns the first node whose name matches; if none does, an AssertionError lists all nodes,
     * so a missing entry fails with context.
     */
    private static JsonNode named(JsonNode nodes, String name) {
        for (JsonNode node : nodes) {
            if (name.equals(node.get("name").asText())) {
                return node;
            }
        }
        throw new AssertionError(name + " not in " + nodes);
    }

    @Test
    void orgTreeNestsAndSearchesAndLosesADeletedOrg() {
        login();
        assertTrue(get("/core/baseorg/index").getBody().contains("/core/baseorg/tree"));
        long root = save("/core/baseorg", "name", "i5Root", "code", "R");
        long child = save("/core/baseorg", "name", "i5Child", "pid", "" + root);
        assertEquals("R", getJson("/core/baseorg/get?id=" + root).get("data").get("code").asText());
        assertEquals(child, named(getJson("/core/baseorg/tree"), "i5Root").get("children").get(0).get("id").asLong());
        // "5Chi" is a substring of i5Child only, and the match comes back as a one-element flat
        // list.
        JsonNode found = getJson("/core/baseorg/tree?search=5Chi");
        assertEquals(1, found.size());
        assertEquals(child, found.get(0).get("id").asLong());

        assertEquals("操作成功", msg("/core/baseorg/delete?id=" + child));
        assertEquals(1, count("select deleted from base_org where id = ?", child));
        // Once the only child is deleted, the root's children is JSON null rather than an empty
        // array.
        assertTrue(named(getJson("/core/baseorg/tree"), "i5Root").get("children").isNull());
        assertEquals("主键不能为空", msg("/core/baseorg/delete"));
        assertEquals("主键不能为空", msg("/core/baseorg/get"));
    }

    @Test
    void deptTreeIsTakenForOneOrganisation() {
        login();
        assertTrue(get("/core/basedept/index").getBody().contains("/core/basedept/tree"));
        long org = save("/core/baseorg", "name", "i5DeptOrg");
        long other = save("/core/baseorg", "name", "i5OtherOrg");
        // A pid of "0" makes this a top-level department.
        long top = save("/core/basedept", "name", "i5Top", "orgId", "" + org, "pid", "0");
        long sub = save("/core/basedept", "name", "i5Sub", "orgId", "" + org, "pid", "" + top);
        save("/core/basedept", "name", "i5Elsewhere", "orgId", "" + other, "pid", "0");
        // Filtering by orgid leaves out i5Elsewhere from the other organisation, so only i5Top is
        // at the top.
        JsonNode tree = getJson("/core/basedept/tree?orgid=" + org);
        assertEquals(1, tree.size());
        assertEquals(sub, named(tree, "i5Top").get("children").get(0).get("id").asLong());
        JsonNode found = getJson("/core/basedept/tree?search=Sub&orgid=" + org);
        assertEquals(1, found.size());
        assertEquals(sub, found.get(0).get("id").asLong());
        assertEquals("i5Top", getJson("/core/basedept/get?id=" + top).get("data").get("name").asText());

        assertEquals("操作成功", msg("/core/basedept/delete?id=" + top));
        assertEquals(1, count("select deleted from base_dept where id = ?", top));
        // With its parent deleted, i5Sub is now the tree's single top-level node.
        assertEquals(sub, getJson("/core/basedept/tree?orgid=" + org).get(0).get("id").asLong());
        assertEquals(1, getJson("/core/basedept/tree?orgid=" + org).size());
        assertEquals("组织机构ID不能为空", msg("/core/basedept/tree"));
        assertEquals("id不能为空", msg("/core/basedept/get"));
        assertEquals("主键不能为空", msg("/core/basedept/delete"));
    }
}
