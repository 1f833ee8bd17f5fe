/*
 * Integration test for the online user list. Two logins give two sessions, which are listed with
 * the most recently used first, searched and kicked; afterwards the kicked cookie is redirected.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class OnlineUserTest extends AppTestSupport {

    private List<String> sessionIds(String search) {
        // rows=1000 keeps every matching session on one page, so the order and presence checks see
        // all of them.
        return getJson("/core/online/pageOnlineUser?rows=1000&search=" + search).get("rows").findValuesAsText("sessionId");
    }

    @Test
    void listsSearchesAndKicksSessions() throws Exception {
        login();
        String first = cookie;
        login();
        String second = cookie;
        // The pause keeps the last access times of the two sessions apart.
        Thread.sleep(20);
        cookie = first;
        assertTrue(get("/core/online/index").getBody().contains("/core/online/pageOnlineUser"));

        // the first session was used last, so it comes first
        String firstId = first.substring(first.indexOf('=') + 1);
        String secondId = second.substring(second.indexOf('=') + 1);
        List<String> ids = sessionIds("ADM");
        assertTrue(ids.contains(firstId) && ids.indexOf(firstId) < ids.indexOf(secondId), ids.toString());
        assertTrue(sessionIds("nobody").isEmpty());

        assertEquals("会话ID不能为空", postJson("/core/online/kickSession", "sessionId", "").get("msg").asText());
        assertEquals("会话不存在", postJson("/core/online/kickSession", "sessionId", "nope").get("msg").asText());
        // A different session can be kicked while the first cookie stays logged in.
        assertTrue(postJson("/core/online/kickSession", "sessionId", secondId).get("success").asBoolean());
        assertFalse(sessionIds("").contains(secondId));

        cookie = second;
        // The kicked session no longer passes the login check.
        assertEquals(302, get("/core/online/index").getStatusCodeValue());
    }
}
