/*
 * Exercises the code generator: listing tables and columns, generating grid and tree code into
 * target/devgen, the checks that refuse bad settings, and the SQL resource listing. createTables
 * uses if-not-exists, so every test can call it on the shared in-memory database. gen builds the
 * genCode form from a table, an output directory, a settings array and extra pairs. It always asks
 * for the same five template files and the same STATUS column setting.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class DevToolsTest extends AppTestSupport {

    /**
     * Made absolute before it is sent as basePath, so the server writes where the test later
     * reads.
     */
    private static final File BASE = new File("target/devgen").getAbsoluteFile();

    /**
     * Pairs that turn on audit fields and logical delete, each naming a TEST_DEV_GRID column of
     * the matching type; gen appends them to the form as given.
     */
    private static final String[] AUDIT = {"audit", "true", "createBy", "CREATE_BY", "createTime", "CREATE_TIME",
            "modifyBy", "MODIFY_BY", "modifyTime", "MODIFY_TIME", "logicDelete", "true", "logicDeleteColumn", "DELETED"};

    private void createTables() {
        // The tree table is created in lower case but is later listed as TEST_DEV_TREE, because H2
        // stores unquoted names in upper case.
        jdbc.execute("create table if not exists TEST_DEV_GRID (ID BIGINT primary key, NAME VARCHAR(50), STATUS VARCHAR(20),"
                + " CREATE_BY BIGINT, CREATE_TIME TIMESTAMP, MODIFY_BY BIGINT, MODIFY_TIME TIMESTAMP, DELETED INTEGER)");
        jdbc.execute("create table if not exists test_dev_tree (id BIGINT primary key, pid BIGINT, name VARCHAR(50))");
    }

    /**
     * genCode of all five code files into BASE/dir, with the given settings
     */
    private JsonNode gen(String table, String dir, String[] settings, String... more) {
        List<String> params = new ArrayList<>(Arrays.asList("tableName", table, "basePackage", "com.callevex.carbon.devgen",
                "basePath", new File(BASE, dir).getPath(), "bizName", "测试",
                "columnSet", "[{\"name\":\"STATUS\",\"comment\":\"状态\",\"dicCode\":\"OpenType\"}]"));
        for (String file : new String[]{"ENTITY", "DAO", "SERVICE", "CONTROLLER", "SQLXML"}) {
            // templateFiles is repeated once per file type, so the server receives one parameter
            // with five values.
            params.addAll(Arrays.asList("templateFiles", file));
        }
        params.addAll(Arrays.asList(settings));
        params.addAll(Arrays.asList(more));
        return postJson("/dev/code/genCode", params.toArray(new String[0]));
    }

    @Test
    void tablesColumnsAndDictionariesAreListed() {
        login();
        createTables();
        assertTrue(get("/dev/code/index").getBody().contains("/dev/code/genCode"));
        // The q filter matches part of a name regardless of case: 'dev_gr' finds only
        // TEST_DEV_GRID.
        JsonNode tables = getJson("/dev/code/tableList?q=dev_gr");
        assertEquals(1, tables.size(), tables.toString());
        assertEquals("TEST_DEV_GRID", tables.get(0).get("value").asText());
        assertTrue(getJson("/dev/code/tableList").findValuesAsText("value").containsAll(Arrays.asList("BASE_ORG", "TEST_DEV_TREE")));

        JsonNode columns = getJson("/dev/code/pageTableColumns?tableName=TEST_DEV_GRID");
        // All eight columns come back, with ID first and its pk flag set. CREATE_BY is second
        // rather than NAME, so the order is not that of the create statement. A column without a
        // comment reports its own name as the comment.
        assertEquals(8, columns.size());
        assertEquals("ID", columns.get(0).get("name").asText());
        assertTrue(columns.get(0).get("pk").asBoolean());
        assertEquals("CREATE_BY", columns.get(1).get("name").asText());
        assertEquals("CREATE_BY", columns.get(1).get("comment").asText());
        assertTrue(getJson("/dev/code/dicList").findValuesAsText("value").contains("OpenType"));
    }

    @Test
    void genCodeWritesCompilableGridAndTreeCodeAndAddsAMenu() {
        login();
        createTables();
        // Removes output from earlier runs, so the file count below sees only this test's files.
        FileUtil.del(new File(BASE, "job"));
        long menuId = count("select id from base_menu where code = 'DEV'");
        String menuUrl = "select count(1) from base_menu where url = 'devgen/testdevgrid/index' and pid = ?";
        // Menu rows under the DEV menu that point to the generated page before generation; addMenu
        // must add exactly one more.
        long menus = count(menuUrl, menuId);

        JsonNode grid = gen("TEST_DEV_GRID", "job", AUDIT, "pageType", "GRID", "addMenu", "true", "menuId", String.valueOf(menuId));
        assertTrue(grid.get("success").asBoolean(), grid.toString());
        assertEquals(menus + 1, count(menuUrl, menuId));
        // The id, pid and text fields are given by upper-case names, although the tree table was
        // created in lower case.
        JsonNode tree = gen("TEST_DEV_TREE", "job", new String[0], "pageType", "TREE_FORM",
                "treeIdName", "ID", "treePidName", "PID", "treeTextName", "NAME");
        assertTrue(tree.get("success").asBoolean(), tree.toString());

        File dir = new File(BASE, "job/src/main/resources");
        // Both runs together write fourteen files, eight of them Java sources, as the argument
        // count below confirms.
        assertEquals(14, FileUtil.loopFiles(new File(BASE, "job")).size());
        String sql = FileUtil.readUtf8String(new File(dir, "sql/devgen/TestDevGrid.xml"));
        assertTrue(sql.contains("namespace=\"com.callevex.carbon.devgen.entity.TestDevGrid\""), sql);
        assertTrue(sql.contains("<% if(!isEmpty(search)){ %> and (t.NAME like :search or t.STATUS like :search) <% } %>"), sql);
        assertTrue(FileUtil.readUtf8String(new File(dir, "sql/devgen/TestDevTree.xml")).contains("<sql id=\"listAll\">"));
        assertTrue(FileUtil.readUtf8String(new File(dir, "templates/devgen/testdevgrid.html"))
                .contains("<script src=\"${ctxPath}/js/devgen/testdevgrid.js\">"));
        assertTrue(FileUtil.readUtf8String(new File(dir, "static/js/devgen/testdevtree.js")).contains("edit({pid: form.elements['id'].value})"));

        // javac arguments: annotation processing off, Java 8 release, output under job/classes,
        // and the test's own class path so the generated code resolves the application's classes.
        // These are seven fixed entries before the sources.
        List<String> args = new ArrayList<>(Arrays.asList("-proc:none", "--release", "8",
                "-d", new File(BASE, "job/classes").getPath(), "-cp", System.getProperty("java.class.path")));
        FileUtil.loopFiles(new File(BASE, "job/src"), file -> file.getName().endsWith(".java")).forEach(file -> args.add(file.getPath()));
        // Seven option entries plus eight .java files.
        assertEquals(7 + 8, args.size());
        // Exit code 0 means every generated class compiled against the running application's
        // classes.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    @Test
    void failedChecksReturnTheirMessageAndWriteNothing() {
        login();
        createTables();
        // Each row is a part of the expected message, followed by settings that break one rule.
        // The four cases are audit without a creator field, a creation-time column that is BIGINT,
        // a logical-delete column that is VARCHAR, and a tree form without its pid field.
        String[][] cases = {
                {"审计功能要求设置创建人字段", "pageType", "GRID", "audit", "true"},
                {"创建时间字段要求字段类型为:Date", "pageType", "GRID", "audit", "true", "createBy", "CREATE_BY", "createTime", "MODIFY_BY"},
                {"逻辑删除字段要求字段类型为:Integer", "pageType", "GRID", "logicDelete", "true", "logicDeleteColumn", "NAME"},
                {"树形表单需要设置id,pid,text相应字段", "pageType", "TREE_FORM", "treeIdName", "ID", "treeTextName", "NAME"}};
        for (String[] c : cases) {
            // Cleared for each case, so the existence check shows that the refused request wrote
            // no files.
            FileUtil.del(new File(BASE, "refused"));
            JsonNode result = gen("TEST_DEV_GRID", "refused", Arrays.copyOfRange(c, 1, c.length));
            assertFalse(result.get("success").asBoolean(), result.toString());
            assertTrue(result.get("msg").asText().contains(c[0]), result.toString());
            assertFalse(new File(BASE, "refused").exists(), c[0]);
        }
        // No bizName and no templates: a field validation message comes back before any
        // generation.
        JsonNode blank = postJson("/dev/code/genCode", "tableName", "TEST_DEV_GRID", "basePackage", "a.b", "basePath", BASE.getPath());
        assertTrue(blank.get("msg").asText().contains("业务名不能为空"), blank.toString());
    }

    @Test
    void sqlResourcesAreListedSearchedAndPaged() {
        login();
        assertTrue(get("/dev/sqlresource/index").getBody().contains("/dev/sqlresource/pageSqlResource"));
        // With rows=1000 a single page holds every resource, which the size check relies on.
        JsonNode all = getJson("/dev/sqlresource/pageSqlResource?rows=1000");
        int total = all.get("total").asInt();
        assertEquals(total, all.get("rows").size());
        assertTrue(total > 10, all.toString());

        JsonNode page = getJson("/dev/sqlresource/pageSqlResource?rows=2&page=3");
        assertEquals(total, page.get("total").asInt());
        // Page 3 with size 2 starts at zero-based row (3-1)*2 = 4, so it must equal rows 4 and 5
        // of the full list; this needs a stable order between requests.
        assertEquals(Arrays.asList(all.get("rows").get(4), all.get("rows").get(5)),
                Arrays.asList(page.get("rows").get(0), page.get("rows").get(1)));

        JsonNode found = getJson("/dev/sqlresource/pageSqlResource?search=baseorg").get("rows");
        assertTrue(found.size() > 0 && found.size() < total);
        boolean listAll = false;
        for (JsonNode row : found) {
            // The row is lower-cased before the check, so 'baseorg' must match rows that say
            // BaseOrg somewhere in any field.
            assertTrue(row.toString().toLowerCase().contains("baseorg"), row.toString());
            listAll |= row.get("entityName").asText().equals("BaseOrg") && row.get("sqlId").asText().equals("listAll")
                    && row.get("content").asText().contains("from base_org t");
        }
        assertTrue(listAll, found.toString());
        assertEquals(0, getJson("/dev/sqlresource/pageSqlResource?search=no-such-sql").get("total").asInt());
    }
}
