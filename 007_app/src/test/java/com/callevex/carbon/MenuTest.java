/*
 * Integration tests for the menu admin endpoints: both menu trees, saving with unique codes, the
 * rules for built-in menus, soft deletion, and moving one menu relative to another. save posts to
 * saveMenu, and saved also requires success and returns the new id. row reads the stored fields as
 * one comma-joined string, so a single assertion covers name, url, pid, icon, order_no and
 * deleted. Test codes start with i5 to keep them apart from the seeded menus.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class MenuTest extends AppTestSupport {

    private JsonNode save(String... params) {
        return postJson("/core/menu/saveMenu", params);
    }

    private long saved(String... params) {
        JsonNode result = save(params);
        assertTrue(result.get("success").asBoolean(), result.toString());
        // The saved menu comes back under data, so its id can feed later updates.
        return result.get("data").get("id").asLong();
    }

    private String msg(String path, String... params) {
        return postJson(path, params).get("msg").asText();
    }

    private String row(long id) {
        // Field order follows the expected strings; D,d,0,i,1,1 means name D, url d, pid 0, icon
        // i, order 1, deleted 1.
        return jdbc.queryForObject("select concat(name, ',', url, ',', pid, ',', icon, ',', order_no, ',', deleted) from base_menu where id = ?", String.class, id);
    }

    private static JsonNode node(JsonNode nodes, String code) {
        for (JsonNode node : nodes) {
            if (code.equals(node.get("code").asText())) {
                return node;
            }
        }
        // Fails with the searched list when no node has the code, so callers can use it as an
        // assertion.
        throw new AssertionError(code + " not in " + nodes);
    }

    @Test
    void allMenuGivesBothModulesTreesWithTheOpenTypeText() {
        login();
        assertTrue(get("/core/menu/index").getBody().contains("/core/menu/allMenu"));
        JsonNode all = getJson("/core/menu/allMenu");
        JsonNode dic = node(node(all, "SYSTEM").get("children"), "SYSTEM_DIC");
        assertEquals("core/dic/index", dic.get("url").asText());
        // openType_ holds the text form of the open type.
        assertEquals("标签页", dic.get("openType_").asText());
        node(node(all, "DEV").get("children"), "DEV_CODE");
        JsonNode user = getJson("/core/menu/userMenuTree");
        assertTrue(user.get("success").asBoolean());
        node(node(user.get("data"), "MONITOR").get("children"), "MONITOR_CACHE");
    }

    @Test
    void saveMenuRefusesRepeatedCodesAndABuiltInMenuKeepsCodeAndUrl() {
        login();
        long a = saved("code", "i5A", "name", "A", "url", "x/a");
        assertEquals("菜单编码重复:i5A", save("code", "i5A", "name", "A2").get("msg").asText());
        // SYSTEM_MENU is a seeded code, so uniqueness is checked against rows this test did not
        // create.
        assertEquals("菜单编码重复:SYSTEM_MENU", save("code", "SYSTEM_MENU", "name", "M").get("msg").asText());
        long b = saved("code", "i5B", "name", "B");
        // Moving b to a code held by another menu is refused; keeping its own code is allowed, as
        // the next save shows.
        assertEquals("菜单编码重复:i5A", save("id", "" + b, "code", "i5A", "name", "B").get("msg").asText());
        assertEquals("菜单编码重复:SYSTEM_MENU", save("id", "" + b, "code", "SYSTEM_MENU", "name", "B").get("msg").asText());
        saved("id", "" + b, "code", "i5B", "name", "B2");
        assertEquals(1, count("select count(1) from base_menu where code = 'i5B' and name = 'B2'"));
        assertEquals("菜单名称不能为空", save("code", "i5C", "name", " ").get("msg").asText());

        // The menu is marked built-in directly in the database before the save that tests which
        // fields a built-in row keeps.
        jdbc.update("update base_menu set embed = true where id = ?", a);
        saved("id", "" + a, "code", "i5A", "embed", "true", "name", "A3", "url", "y", "pid", "" + b, "icon", "i", "orderNo", "7");
        // The url stays x/a although y was posted, while name, pid, icon and order_no take the new
        // values.
        assertEquals("A3,x/a," + b + ",i,7,0", row(a));
        // A new menu flagged built-in must match an existing code, which i5X does not.
        assertEquals("内置字典编码[i5X],不存在", save("code", "i5X", "name", "X", "embed", "true").get("msg").asText());
        assertEquals("内置菜单不能删除", msg("/core/menu/delete", "id", "" + a));
    }

    @Test
    void deleteMarksTheMenuDeleted() {
        login();
        long id = saved("code", "i5D", "name", "D", "url", "d", "pid", "0", "icon", "i", "orderNo", "1");
        assertEquals("操作成功", msg("/core/menu/delete", "id", "" + id));
        // Delete only sets the deleted flag; the row keeps its other fields.
        assertEquals("D,d,0,i,1,1", row(id));
        assertFalse(get("/core/menu/allMenu").getBody().contains("\"i5D\""));
        // Id 1 is expected to be absent from base_menu.
        assertEquals("菜单项不存在", msg("/core/menu/delete", "id", "1"));
        assertEquals("主键不能为空", msg("/core/menu/delete"));
    }

    @Test
    void adjustLevelMovesTheSourceAndNamesAMissingMenu() {
        login();
        long target = saved("code", "i5T", "name", "T", "pid", "0", "orderNo", "5");
        long source = saved("code", "i5S", "name", "S", "url", "s", "icon", "i", "orderNo", "1");
        String path = "/core/menu/adjustLevel";
        assertEquals("操作成功", msg(path, "targetId", "" + target, "sourceId", "" + source, "point", "append"));
        // append makes the target the parent and leaves the order at 1.
        assertEquals("S,s," + target + ",i,1,0", row(source));
        msg(path, "targetId", "" + target, "sourceId", "" + source, "point", "top");
        // top puts the source under the target's parent 0 with order 5 - 1 = 4.
        assertEquals("S,s,0,i,4,0", row(source));
        msg(path, "targetId", "" + target, "sourceId", "" + source, "point", "bottom");
        // bottom gives the order 5 + 1 = 6 under the same parent.
        assertEquals("S,s,0,i,6,0", row(source));
        assertEquals("目标菜单不存在", msg(path, "targetId", "1", "sourceId", "" + source, "point", "top"));
        assertEquals("源菜单不存在", msg(path, "targetId", "" + target, "sourceId", "1", "point", "top"));
    }
}
