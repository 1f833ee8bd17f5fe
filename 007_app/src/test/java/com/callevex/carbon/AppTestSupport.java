/*
 * Base class for the end-to-end tests: each subclass boots the whole application on a random port
 * and drives it over HTTP, carrying one cookie string between calls. Every call goes through
 * request, which attaches the stored cookie and keeps the first Set-Cookie value of the answer;
 * get, post and the JSON helpers are built on it. login clears the cookie before posting the admin
 * credentials. The JdbcTemplate lets tests seed or check rows directly.
 */
package com.callevex.carbon;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the real program on an in-memory H2 database and talks to it over HTTP, keeping the
 * Shiro session cookie like a browser.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:carbon;DB_CLOSE_DELAY=-1",
        "app.file.root=target/files"})
public abstract class AppTestSupport {

    @LocalServerPort
    protected int port;

    @Autowired
    protected JdbcTemplate jdbc;

    protected final ObjectMapper mapper = new ObjectMapper();

    /**
     * Session cookie of the current client, null before login
     */
    protected String cookie;

    // One client per test instance, set up so that redirects and error statuses come back as
    // ordinary responses and tests can assert on 3xx, 404 or 500 codes.
    private final RestTemplate rest = createRestTemplate();

    private static RestTemplate createRestTemplate() {
        RestTemplate rest = new RestTemplate(new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String method) throws IOException {
                super.prepareConnection(connection, method);
                // Without this, HttpURLConnection would follow a redirect by itself, and the test
                // would see only the final page.
                connection.setInstanceFollowRedirects(false);
            }
        });
        rest.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                // Reporting no error stops RestTemplate from throwing on 4xx and 5xx, which leaves
                // the status and body for the test to check.
                return false;
            }
        });
        return rest;
    }

    protected ResponseEntity<String> request(HttpMethod method, String path, HttpHeaders headers, Object body) {
        if (cookie != null) {
            // The headers object is changed in place, so each call needs its own fresh
            // HttpHeaders.
            headers.add(HttpHeaders.COOKIE, cookie);
        }
        ResponseEntity<String> response = rest.exchange("http://localhost:" + port + path, method, new HttpEntity<>(body, headers), String.class);
        String setCookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        if (setCookie != null) {
            // Keeps only the name=value part before the first semicolon, so 'sid=abc; Path=/'
            // becomes 'sid=abc'. Only the first Set-Cookie header is read, and an answer without
            // one keeps the previous cookie.
            cookie = setCookie.split(";")[0];
        }
        return response;
    }

    protected ResponseEntity<String> get(String path) {
        return request(HttpMethod.GET, path, new HttpHeaders(), null);
    }

    /**
     * Form post, params given as name, value pairs
     */
    protected ResponseEntity<String> post(String path, String... params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Reads params two at a time as name, then value, so an odd count fails on its last name;
        // a repeated name adds another value under the same key.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        return request(HttpMethod.POST, path, new HttpHeaders(), form);
    }

    protected JsonNode json(ResponseEntity<String> response) {
        try {
            return mapper.readTree(response.getBody());
        } catch (IOException e) {
            // The body goes into the exception message, so a failing test shows what the server
            // answered instead of JSON.
            throw new IllegalStateException(response.getBody(), e);
        }
    }

    protected JsonNode getJson(String path) {
        return json(get(path));
    }

    protected JsonNode postJson(String path, String... params) {
        return json(post(path, params));
    }

    protected void login() {
        // Cleared first so the login request carries no old session, and the cookie set by its
        // response becomes the current one.
        cookie = null;
        JsonNode result = postJson("/login", "loginCode", "admin", "loginPassword", "admin");
        if (!result.get("success").asBoolean()) {
            throw new IllegalStateException(result.toString());
        }
    }

    protected long count(String sql, Object... args) {
        // The boxed Long is unboxed on return, so the query must yield exactly one non-null value;
        // it serves both count(1) and single-id lookups.
        return jdbc.queryForObject(sql, Long.class, args);
    }
}
