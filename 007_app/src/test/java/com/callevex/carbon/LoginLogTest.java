/*
 * Integration test for the login log page. Two failed logins under a unique code write rows, which
 * the paging search, the clear by age and the full clear then act on.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class LoginLogTest extends AppTestSupport {

    @Test
    void pageSearchesAndClearsTheRowsLoginsWrote() throws Exception {
        String code = "ll" + System.nanoTime();
        cookie = null;
        // The cookie is cleared first so that both posts are plain failed logins under the unique
        // code.
        post("/login", "loginCode", code + "a", "loginPassword", "x");
        // The pause keeps the two create times apart, so the newest-first order is fixed.
        Thread.sleep(20);
        post("/login", "loginCode", code + "b", "loginPassword", "x");
        login();
        assertTrue(get("/core/log/loginlog").getBody().contains("/core/log/pageLoginLog"));

        // newest first, so the second page of one row holds the first failed login
        JsonNode page = getJson("/core/log/pageLoginLog?page=2&rows=1&search=" + code);
        assertEquals(2, page.get("total").asInt());
        assertEquals(code + "a", page.get("rows").get(0).get("userName").asText());
        assertEquals("LOGINERROR", page.get("rows").get(0).get("loginStatus").asText());

        // A row dated ten days back with status 2 is inserted directly, so it is older than the
        // 5-day cutoff.
        jdbc.update("insert into base_login_log (id, deleted, create_time, user_name, login_status) values (?, 0, ?, ?, 2)",
                System.nanoTime(), new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000), code + "old");
        assertTrue(postJson("/core/log/clearLoginlog", "daysbefore", "5").get("success").asBoolean());
        // Only the old row was cleared, leaving the two recent failures; the clear with no days
        // that follows empties the whole table.
        assertEquals(2, count("select count(1) from base_login_log where user_name like ?", code + "%"));

        postJson("/core/log/clearLoginlog");
        assertEquals(0, count("select count(1) from base_login_log"));
    }
}
