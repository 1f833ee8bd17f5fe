/*
 * Checks that the icon page renders an <i> element for icon classes such as icon-home and
 * icon-file.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IconTest extends AppTestSupport {

    @Test
    void pageListsTheIconClassesOfFontCss() {
        login();
        String page = get("/common/icon/index").getBody();
        assertTrue(page.contains("<i class=\"icon-home\"></i>") && page.contains("<i class=\"icon-file\"></i>"), page);
    }
}
