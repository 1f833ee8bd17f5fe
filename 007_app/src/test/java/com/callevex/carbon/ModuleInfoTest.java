/*
 * Integration tests for the module info page. The page lists modules and returns a module's JSON
 * by code, and saveParams stores only known parameters; the old APP_NAME value is put back in
 * finally.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ModuleInfoTest extends AppTestSupport {

    @Test
    void pageListsModulesAndTheirFiles() {
        login();
        String page = get("/core/moduleinfo/index").getBody();
        assertTrue(page.contains("<td>core</td>") && page.contains("<td>dev</td>"), page);
        // data holds the module description as text, so the check looks for the code inside that
        // string.
        assertTrue(getJson("/core/moduleinfo/getModuleJson?code=dev").get("data").asText().contains("\"code\": \"dev\""));
        // An unknown code gives success false rather than an error page.
        assertFalse(getJson("/core/moduleinfo/getModuleJson?code=nomodule").get("success").asBoolean());
    }

    @Test
    void saveParamsStoresKnownParamsAndIgnoresOthers() {
        login();
        String old = getJson("/core/moduleinfo/getParamMap").get("APP_NAME").asText();
        String name = "mi" + System.nanoTime();
        try {
            assertTrue(postJson("/core/moduleinfo/saveParams", "APP_NAME", name, "MI_UNKNOWN", "x").get("success").asBoolean());
            assertEquals(1, count("select count(1) from base_param where code = 'APP_NAME' and value = ?", name));
            // Unknown keys are dropped rather than inserted.
            assertEquals(0, count("select count(1) from base_param where code = 'MI_UNKNOWN'"));
            JsonNode params = getJson("/core/moduleinfo/getParamMap");
            assertEquals(name, params.get("APP_NAME").asText());
            assertFalse(params.has("MI_UNKNOWN"));
            // the page variable params follows the stored value
            assertTrue(get("/core/moduleinfo/index").getBody().contains("模块信息 - " + name));
        } finally {
            postJson("/core/moduleinfo/saveParams", "APP_NAME", old);
        }
    }
}
