/*
 * Integration tests for login, logout and page access. Successful and failed logins are checked
 * through login log counts and the online user list, and pages requested without a login through
 * their redirects. The view endpoint is checked for which template paths it renders and which it
 * refuses. One test builds a bare Spring context to show that AppWebProperties cannot be created
 * without its property values.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevex.carbon.web.AppWebProperties;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.http.ResponseEntity;

class LoginTest extends AppTestSupport {

    private long loginLogs(String status) {
        // The query binds the ordinal of the LogStatus constant, so the count depends on the
        // declared order of that enum.
        return count("select count(1) from base_login_log where login_status = ?",
                com.callevex.carbon.web.core.entity.BaseLoginLog.LogStatus.valueOf(status).ordinal());
    }

    @Test
    void loginOpensTheIndexAndExitLogsOut() {
        assertTrue(get("/").getBody().contains("name=\"loginPassword\""));
        // Counts are read before acting because other tests add rows to the same table; the checks
        // compare differences.
        long logins = loginLogs("LOGIN");
        long logouts = loginLogs("LOGOUT");

        login();
        assertEquals(logins + 1, loginLogs("LOGIN"));
        assertTrue(get("/").getBody().contains("/exit"));
        // The session id is the cookie value after the first '=', taken from the name=value pair
        // that login stored.
        String sessionId = cookie.substring(cookie.indexOf('=') + 1);
        JsonNode online = getJson("/core/online/pageOnlineUser?rows=100").get("rows");
        assertTrue(online.findValuesAsText("sessionId").contains(sessionId), online.toString());

        ResponseEntity<String> exit = get("/exit");
        assertEquals(302, exit.getStatusCodeValue());
        assertEquals(logouts + 1, loginLogs("LOGOUT"));
        assertTrue(get("/").getBody().contains("name=\"loginPassword\""));
        // After exit the old cookie no longer opens protected pages.
        assertEquals(302, get("/core/menu/index").getStatusCodeValue());
    }

    @Test
    void wrongOrEmptyCredentialsAreRefused() {
        long errors = loginLogs("LOGINERROR");
        JsonNode wrong = postJson("/login", "loginCode", "admin", "loginPassword", "wrong");
        assertFalse(wrong.get("success").asBoolean());
        assertEquals("用户不存在或用户名密码不匹配", wrong.get("msg").asText());
        assertEquals(errors + 1, loginLogs("LOGINERROR"));

        JsonNode empty = postJson("/login", "loginCode", "admin", "loginPassword", "");
        // Empty credentials write no log row, so the error count stays one above its start.
        assertEquals("用户名密码不能为空", empty.get("msg").asText());
        assertEquals(errors + 1, loginLogs("LOGINERROR"));
    }

    @Test
    void noAdminAccountWithoutItsSettings() {
        // Only the placeholder configurer and AppWebProperties are registered, with no property
        // values, so creating the bean fails.
        assertThrows(BeanCreationException.class,
                () -> new AnnotationConfigApplicationContext(PropertySourcesPlaceholderConfigurer.class, AppWebProperties.class));
    }

    @Test
    void pagesWithoutLoginLeadToTheLoginPage() {
        ResponseEntity<String> page = get("/core/dic/index");
        assertEquals(302, page.getStatusCodeValue());
        assertTrue(page.getHeaders().getLocation().getPath().endsWith("/login"));
    }

    @Test
    void viewRendersTemplatesAndRefusesOtherPaths() {
        login();
        assertTrue(get("/view/login.html").getBody().contains("loginCode"));
        // A colon in the view name is refused with a JSON body carrying status 500.
        JsonNode refused = getJson("/view/a:b.html");
        assertEquals(500, refused.get("status").asInt());
        assertEquals("非法参数调用", refused.get("msg").asText());
        // An encoded dot-dot segment gets a 400.
        assertEquals(400, get("/view/%2e%2e/index.html").getStatusCodeValue());
    }
}
