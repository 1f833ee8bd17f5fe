/*
 * Integration tests for the logger admin endpoints, checked against the live Logback context. They
 * cover changing the root level, applying per-logger levels with and without storing them,
 * restoring stored levels on reset, and listing and downloading history log files. Each test
 * changes shared logger state, so levels are put back in finally or loggers get nanoTime-unique
 * names. raw sends requests through HttpURLConnection, so a download link is fetched just as the
 * page rendered it.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.FileAppender;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LoggerTest extends AppTestSupport {

    private static Logger logger(String name) {
        // Casting to Logback's context lets the tests read and set levels directly.
        return ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(name);
    }

    private static String log(String name, String level, boolean removed) {
        // Builds one row of the applyLogs JSON array with name and level inserted unescaped;
        // log("a","WARN",true) gives {"loggername":"a","level":"WARN","removed":true}.
        return "{\"loggername\":\"" + name + "\",\"level\":\"" + level + "\",\"removed\":" + removed + "}";
    }

    /**
     * GET that sends the path as written, as a browser follows a link
     */
    private String raw(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        connection.setRequestProperty("Accept", "application/json");
        // For status codes of 400 and up the body is on the error stream, so both outcomes return
        // the text the server sent.
        boolean ok = connection.getResponseCode() < 400;
        return IoUtil.read(ok ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8);
    }

    @Test
    void changeRootLevelSetsTheRootLogger() {
        login();
        Level old = logger("ROOT").getLevel();
        try {
            assertTrue(postJson("/core/logger/changeRootLevel", "level", "WARN").get("success").asBoolean());
            assertEquals(Level.WARN, logger("ROOT").getLevel());
        } finally {
            logger("ROOT").setLevel(old);
        }
    }

    @Test
    void storedLevelsComeBackOnReset() {
        login();
        String keep = "lt" + System.nanoTime() + ".keep";
        String gone = "lt" + System.nanoTime() + ".gone";
        // gone gets a level first, so its null level after applyLogs shows that the removed row
        // cleared it.
        logger(gone).setLevel(Level.INFO);
        postJson("/core/logger/applyLogs", "logs", "[" + log(keep, "ERROR", false) + "," + log(gone, "WARN", true) + "]", "store", "true");
        assertEquals(Level.ERROR, logger(keep).getLevel());
        assertNull(logger(gone).getLevel());
        String page = get("/core/logger/loggerSetting").getBody();
        // The setting page lists keep but shows nothing of gone.
        assertTrue(page.contains("value=\"" + keep + "\"") && !page.contains(gone));

        // not stored, so the reset brings back ERROR and does not apply the removed row
        postJson("/core/logger/applyLogs", "logs", "[" + log(keep, "TRACE", false) + "," + log(gone, "DEBUG", false) + "]");
        assertEquals(Level.TRACE, logger(keep).getLevel());
        assertTrue(postJson("/core/logger/resetLogger").get("success").asBoolean());
        assertEquals(Level.ERROR, logger(keep).getLevel());
        // gone keeps the DEBUG from the unstored call, since no stored row names it.
        assertEquals(Level.DEBUG, logger(gone).getLevel());
    }

    @Test
    void hislogListsAndServesOnlyTheLogFolder() throws IOException {
        login();
        // The log folder is taken from the ROLLING_FILE appender's current file, so the test
        // follows whatever path the configuration sets.
        File dir = new File(((FileAppender<?>) logger("ROOT").getAppender("ROLLING_FILE")).getFile()).getAbsoluteFile().getParentFile();
        String name = "hislog" + System.nanoTime();
        FileUtil.writeUtf8String("line " + name, new File(dir, name + ".log"));
        // A .gz file in the same folder must not be listed, which the next check asserts by its
        // name.
        FileUtil.writeUtf8String("gz", new File(dir, name + "z.gz"));
        String page = get("/core/logger/hislog").getBody();
        assertFalse(page.contains(name + "z"));
        // Captures the href in the row whose first cell is the file name without .log, then
        // fetches it unchanged through raw.
        Matcher link = Pattern.compile("<td>" + name + "</td><td>[^<]*</td><td><a href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find(), page);
        assertEquals("line " + name, raw(link.group(1)));

        // A Base64 path two folders above the log folder, URL-encoded because Base64 can contain
        // +, / and =; the download must answer with its refusal text.
        String outside = URLEncoder.encode(Base64.encode(new File(dir, "../../pom.xml").getPath()), "UTF-8");
        assertTrue(raw("/core/logger/download?file=" + outside).contains("文件未找到"));
    }
}
