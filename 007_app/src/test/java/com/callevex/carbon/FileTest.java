/*
 * Covers the file module: an upload returns a key, and fileinfo, download, image and static serve
 * that same file by the key. Unknown keys give a failure message or an empty body. The Beetl image
 * function turns a key into a static URL. Uploaded files go under target/files, as set in the base
 * class's test properties.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.beetl.core.resource.StringTemplateResourceLoader;
import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class FileTest extends AppTestSupport {

    @Autowired
    BeetlGroupUtilConfiguration beetl;

    @Test
    void uploadedFileComesBackByItsKey() {
        login();
        String content = "file " + System.nanoTime();
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Overriding getFilename makes the part go out as a file named up.txt; a plain
        // ByteArrayResource has no file name.
        form.add("file", new ByteArrayResource(content.getBytes()) {
            @Override
            public String getFilename() {
                return "up.txt";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        JsonNode info = json(request(HttpMethod.POST, "/core/file/upload", headers, form)).get("data");
        assertEquals("up.txt", info.get("name").asText());
        String key = info.get("key").asText();

        JsonNode stored = getJson("/core/file/fileinfo?key=" + key).get("data");
        assertEquals("up.txt", stored.get("name").asText());
        // The content is ASCII, so its character count equals the stored byte size.
        assertEquals(content.length(), stored.get("size").asInt());
        for (String path : new String[]{"download", "image", "static"}) {
            ResponseEntity<String> file = get("/core/file/" + path + "?key=" + key);
            assertEquals(content, file.getBody(), path);
            // image is exempt from the Content-Disposition check, while download and static must
            // name the original file.
            assertTrue(path.equals("image") || file.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).contains("up.txt"), path);
        }
    }

    @Test
    void unknownKeysGiveTheErrorOrNothing() {
        login();
        // A key with no stored file behind it.
        String key = "200001010000000001";
        JsonNode info = getJson("/core/file/fileinfo?key=" + key);
        assertFalse(info.get("success").asBoolean());
        assertEquals("文件不存在", info.get("msg").asText());
        for (String path : new String[]{"download", "image", "static"}) {
            // Each of the three file paths answers an unknown key with no body instead of an
            // error.
            assertNull(get("/core/file/" + path + "?key=" + key).getBody(), path);
        }
    }

    @Test
    void imageFunctionBuildsTheStaticUrlOfAKey() {
        // Renders a template string directly through the configured group template, without any
        // request.
        String out = beetl.getGroupTemplate().getTemplate("${image.url('k1')}|${image.url('/a/b.png')}",
                new StringTemplateResourceLoader()).render();
        // A bare key becomes the relative static URL, and a value starting with a slash comes back
        // unchanged.
        assertEquals("core/file/static?key=k1|/a/b.png", out);
    }
}
