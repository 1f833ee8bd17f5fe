/*
 * Drives the dictionary admin endpoints: saving dictionaries and items with trimming and duplicate
 * checks, the limits on built-in dictionaries, paging and search, and cache clearing on each
 * change. Codes carry an i5 prefix so that rows from different tests stay apart in the shared
 * database. item saves one item and returns its id, msg returns only the result message, and
 * values renders the value fields of a code's list as a list string.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevex.carbon.web.utils.DataConverter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

class DicTest extends AppTestSupport {

    private JsonNode save(String... params) {
        return postJson("/core/dic/save", params);
    }

    private long item(String code, String value, String text) {
        JsonNode result = postJson("/core/dic/saveItem", "code", code, "value", value, "text", text);
        assertTrue(result.get("success").asBoolean(), result.toString());
        return result.get("data").get("id").asLong();
    }

    private String msg(String path, String... params) {
        return postJson(path, params).get("msg").asText();
    }

    private String values(String code) {
        return getJson("/core/dic/dicList/" + code).findValuesAsText("value").toString();
    }

    @Test
    void saveTrimsValidatesAndRefusesARepeatedCode() {
        login();
        // Leading and trailing spaces are trimmed from both code and name before saving.
        JsonNode dic = save("code", " i5sex ", "name", " 性别 ").get("data");
        assertEquals("i5sex,性别", dic.get("code").asText() + "," + dic.get("name").asText());
        assertEquals("字典编码重复", save("code", "i5sex", "name", "x").get("msg").asText());
        // Saving with the record's own id and the same code is accepted, so the duplicate check
        // leaves out the row being edited.
        assertTrue(save("id", dic.get("id").asText(), "code", "i5sex", "name", "性别2").get("success").asBoolean());
        String blank = save("code", " ", "name", "").get("msg").asText();
        // Both blank-field messages come back together, so validation reports every error rather
        // than stopping at the first.
        assertTrue(blank.contains("字典编码不能为空") && blank.contains("字典名不能为空"), blank);

        // a built-in dictionary takes only name and description, and keeps its items
        long id = save("code", "i5emb", "name", "e").get("data").get("id").asLong();
        long item = item("i5emb", "1", "一");
        // Marked built-in through SQL, after the item was added while the dictionary was still
        // ordinary.
        jdbc.update("update base_dic set embed = true where id = ?", id);
        // With embed set, the new code is ignored and only name and description are stored: the
        // query shows the code still i5emb.
        assertTrue(save("id", "" + id, "embed", "true", "code", "i5other", "name", "N", "description", "D").get("success").asBoolean());
        assertEquals("i5emb,N,D", jdbc.queryForObject("select concat(code, ',', name, ',', description) from base_dic where id = ?", String.class, id));
        // Id 1 has no built-in dictionary behind it, so this save is refused.
        assertEquals("内置字典项不存在", save("id", "1", "embed", "true", "code", "i5none", "name", "N").get("msg").asText());
        // Items of a built-in dictionary cannot be deleted either.
        assertEquals("内置字典项不可删除", msg("/core/dic/deleteDicItem", "id", "" + item));
    }

    @Test
    void saveItemRefusesARepeatedValueWithinItsCodeAndFillsTheKey() {
        login();
        long id = item("i5item", " 1 ", "一");
        // The key is built as code.value from the trimmed value: code i5item and value ' 1 ' give
        // i5item.1.
        assertEquals("i5item.1", jdbc.queryForObject("select dic_key from base_dic_item where id = ?", String.class, id));
        assertEquals("字典值重复", msg("/core/dic/saveItem", "code", "i5item", "value", "1", "text", "二"));
        // The same value under another code is accepted, because uniqueness holds only within one
        // code.
        item("i5item2", "1", "一");
        assertEquals("字典文字不能为空", msg("/core/dic/saveItem", "code", "i5item", "value", "2", "text", ""));
    }

    @Test
    void pagesSearchesAndFinds() {
        login();
        assertTrue(get("/core/dic/index").getBody().contains("/core/dic/pageDicByCode"));
        long id = save("code", "i5page", "name", "分页").get("data").get("id").asLong();
        item("i5page", "1", "a");
        item("i5page", "2", "b");
        item("i5page", "3", "c");
        JsonNode found = getJson("/core/dic/pageDic?search=5pag");
        assertEquals(1, found.get("total").asInt());
        assertEquals("分页", found.get("rows").get(0).get("name").asText());
        // rows=1&page=2 returns a single dictionary, while total still counts all of them, not
        // just the page.
        JsonNode page = getJson("/core/dic/pageDic?rows=1&page=2&sort=code");
        assertEquals(1, page.get("rows").size());
        assertTrue(page.get("total").asInt() >= 3);
        // Three items at two per page leave one on page 2, and total still reports 3.
        JsonNode items = getJson("/core/dic/pageDicByCode?code=i5page&rows=2&page=2");
        assertEquals(3, items.get("total").asInt());
        assertEquals(1, items.get("rows").size());
        // Without a code the endpoint answers an empty page rather than every item.
        assertEquals("{\"total\":0,\"rows\":[]}", get("/core/dic/pageDicByCode").getBody());
        JsonNode combo = getJson("/core/dic/dicCombox?q=5pag");
        // The combo text is written as name(code), and the value is the code.
        assertEquals("分页(i5page)=i5page", combo.get(0).get("text").asText() + "=" + combo.get(0).get("value").asText());
        assertEquals("i5page", getJson("/core/dic/findById?id=" + id).get("data").get("code").asText());
    }

    @Test
    void changesClearTheDicCache() {
        login();
        save("code", "i5cache", "name", "c");
        long a = item("i5cache", "a", "A");
        long b = item("i5cache", "b", "B");
        assertEquals(2, getJson("/core/dic/dicList/i5cache").size());
        // Inserted behind the service's back, so the cached list keeps showing two items until
        // something clears the cache.
        jdbc.update("insert into base_dic_item (id, deleted, code, text, value) values (5000000000001, 0, 'i5cache', 'C', 'c')");
        assertEquals(2, getJson("/core/dic/dicList/i5cache").size());

        HttpHeaders headers = new HttpHeaders();
        // The order is posted as a JSON array body rather than a form, so the content type is set
        // here.
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The expected a at order_no 2 fits zero-based positions c=0, b=1, a=2, with id 1 taking
        // no place among this code's items.
        String ids = "[5000000000001, 1, " + b + ", " + a + "]";
        assertTrue(json(request(HttpMethod.POST, "/core/dic/updateOrder", headers, ids)).get("success").asBoolean());
        // The new order shows at once and includes the raw row, so updateOrder cleared the cache.
        assertEquals("[c, b, a]", values("i5cache"));
        assertEquals(1, count("select count(1) from base_dic_item where id = ? and order_no = '2'", a));

        assertEquals("操作成功", msg("/core/dic/deleteDicItem", "id", "" + b));
        // Deletion is logical: the row stays in the table with deleted = 1.
        assertEquals(1, count("select deleted from base_dic_item where id = ?", b));
        assertEquals("[c, a]", values("i5cache"));
        // Saving an item clears the cache too, so d shows up right away.
        item("i5cache", "d", "D");
        assertTrue(values("i5cache").contains("d"));
        assertEquals("字典项不存在", msg("/core/dic/deleteDicItem", "id", "1"));

        assertEquals("字典编码不能为空", msg("/core/dic/removeByCode"));
        assertEquals("操作成功", msg("/core/dic/removeByCode", "code", "i5cache"));
        // removeByCode deletes the rows in both tables outright, unlike the logical delete of a
        // single item.
        assertEquals(0, count("select count(1) from base_dic_item where code = 'i5cache'") + count("select count(1) from base_dic where code = 'i5cache'"));
        assertEquals("[]", values("i5cache"));
    }

    @Test
    void dataConverterGivesMapsTheDictionaryText() {
        Map<String, Object> paused = new HashMap<>();
        paused.put("status", "PAUSE");
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("status", "GONE");
        Map<String, Object> without = new HashMap<>();
        // Runs without login or HTTP. A known value gets its dictionary text in status_, an
        // unknown value is copied as it is, and a map without the field gets no status_ key.
        DataConverter.of(Arrays.asList(paused, unknown, without)).joinDic("status", "JobStatus").convert();
        assertEquals("暂停", paused.get("status_"));
        assertEquals("GONE", unknown.get("status_"));
        assertFalse(without.containsKey("status_"));
    }
}
