/*
 * Checks the cache admin endpoints against the dictionary cache. Loading two dictionaries fills
 * the 'dic' cache, and one key can be read and cleared on its own. Clearing without a key empties
 * the whole cache. dicKeys collects the keys of the dic group from the cache name listing.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheTest extends AppTestSupport {

    private List<String> dicKeys() {
        List<String> keys = new ArrayList<>();
        for (JsonNode row : getJson("/core/cache/pageCacheNames").get("rows")) {
            if ("dic".equals(row.get("group").asText())) {
                keys.add(row.get("value").asText());
            }
        }
        return keys;
    }

    @Test
    void showsGetsAndClearsTheDicCache() {
        login();
        assertTrue(get("/core/cache/index").getBody().contains("/core/cache/pageCacheNames"));
        get("/core/dic/dicList/JobStatus");
        get("/core/dic/dicList/OpenType");
        assertTrue(dicKeys().contains("JobStatus"));
        JsonNode cached = getJson("/core/cache/get?cacheName=dic&cacheKey=JobStatus").get("data");
        assertTrue(cached.get("content").asText().contains("JobStatus.NORMAL"), cached.toString());

        assertTrue(postJson("/core/cache/clear", "cacheName", "dic", "cacheKey", "JobStatus").get("success").asBoolean());
        List<String> keys = dicKeys();
        assertTrue(!keys.contains("JobStatus") && keys.contains("OpenType"), keys.toString());

        postJson("/core/cache/clear", "cacheName", "dic");
        assertFalse(dicKeys().contains("OpenType"));
    }
}
