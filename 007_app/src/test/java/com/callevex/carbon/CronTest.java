/*
 * Checks the cron endpoints with a daily-noon expression. validate accepts it, and exectime
 * returns ten upcoming times, each ending at 12:00:00 and in strictly rising order. An hour of 25
 * is refused by both endpoints.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class CronTest extends AppTestSupport {

    @Test
    void validatesAndListsTheNextTenTimes() {
        login();
        String cron = "0 0 12 * * ?";
        assertTrue(postJson("/common/cron/validate", "cron", cron).get("success").asBoolean());
        JsonNode times = postJson("/common/cron/exectime", "cron", cron).get("data");
        assertEquals(10, times.size());
        for (int i = 0; i < times.size(); i++) {
            assertTrue(times.get(i).asText().endsWith(" 12:00:00"), times.toString());
            // String comparison stands in for time order here, which holds only while every time
            // is written in the same fixed-width format.
            assertTrue(i == 0 || times.get(i).asText().compareTo(times.get(i - 1).asText()) > 0, times.toString());
        }

        JsonNode bad = postJson("/common/cron/validate", "cron", "0 0 25 * * ?");
        assertFalse(bad.get("success").asBoolean());
        assertEquals("表达式不合法", bad.get("msg").asText());
        assertFalse(postJson("/common/cron/exectime", "cron", "0 0 25 * * ?").get("success").asBoolean());
    }
}
