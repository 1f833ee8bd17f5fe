/*
 * Checks how errors are answered. A request that accepts only HTML gets a rendered error page with
 * the status and path. The default accept gets a JSON result with success false and the status.
 * Messages raised by handlers reach the client unchanged.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ErrorTest extends AppTestSupport {

    private ResponseEntity<String> getHtml(String path) {
        HttpHeaders headers = new HttpHeaders();
        // Accepting only text/html is what selects the error page over the JSON body.
        headers.setAccept(Collections.singletonList(MediaType.TEXT_HTML));
        return request(HttpMethod.GET, path, headers, null);
    }

    @Test
    void missingPageAnswersThePageOrAJsonResult() {
        login();
        ResponseEntity<String> page = getHtml("/core/no-such-page");
        assertEquals(404, page.getStatusCodeValue());
        assertTrue(page.getBody().contains("<h1>404</h1>") && page.getBody().contains("/core/no-such-page"), page.getBody());

        ResponseEntity<String> response = get("/core/no-such-page");
        assertEquals(404, response.getStatusCodeValue());
        JsonNode result = json(response);
        assertFalse(result.get("success").asBoolean());
        assertEquals(404, result.get("status").asInt());
    }

    @Test
    void errorsAnswerTheirOwnMessages() {
        login();
        // Calling get with no id gives a JSON failure that carries the handler's own message
        // rather than a generic one.
        JsonNode invalid = getJson("/core/baseorg/get");
        assertFalse(invalid.get("success").asBoolean());
        assertEquals("主键不能为空", invalid.get("msg").asText());

        // AppWebRuntimeException of the log download, as the error page
        ResponseEntity<String> page = getHtml("/core/logger/download?file=L25vZmlsZQ==");
        // An exception thrown during a download answers 500, with its message on the HTML error
        // page.
        assertEquals(500, page.getStatusCodeValue());
        assertTrue(page.getBody().contains("file[/nofile]文件未找到"), page.getBody());
    }
}
