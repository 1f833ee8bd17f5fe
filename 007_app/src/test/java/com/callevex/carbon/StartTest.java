/*
 * Checks that startup seeded parameters, dictionary items, menus and module versions, and that
 * building a second AppModuleManager from the running context's beans adds no rows. Seven row
 * counts are compared before and after that construction.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.AppWebProperties;

import javax.sql.DataSource;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.annotation.DirtiesContext;

class StartTest extends AppTestSupport {

    @Autowired
    ConfigurableApplicationContext context;

    /**
     * Joins the seven counts into one comma-separated string, so a single equality compares every
     * table.
     */
    private String tableCounts() {
        return count("select count(1) from base_param") + "," + count("select count(1) from base_dic")
                + "," + count("select count(1) from base_dic_item") + "," + count("select count(1) from base_menu")
                + "," + count("select count(1) from base_module") + "," + count("select count(1) from base_module_version")
                + "," + count("select count(1) from test_version");
    }

    /**
     * DirtiesContext throws this context away after the test, so later tests do not share it after
     * the second manager is built.
     */
    @Test
    @DirtiesContext
    void startSyncsModulesOnceAndARestartAddsNothing() {
        assertEquals(1, count("select count(1) from base_param where module_code = 'core' and code = 'APP_NAME'"));
        assertEquals(2, count("select count(1) from base_dic_item where code = 'JobStatus'"));
        assertEquals(1, count("select count(1) from base_dic_item where code = 'OpenType' and value = 'TAB'"));
        assertEquals(2, count("select count(1) from base_menu where code in ('SYSTEM_MENU', 'DEV_CODE')"));
        assertEquals(1, count("select count(1) from base_module_version where module_code = 'test' and version = '1.0.0'"));
        assertEquals(2, count("select count(1) from test_version"));

        // a stored folder menu without a url
        jdbc.update("update base_menu set url = null where code = 'SYSTEM'");
        // The snapshot is taken after the SYSTEM menu's url is set to null, so the equality below
        // also covers a stored menu without a url.
        String before = tableCounts();
        // The manager is built from the same properties, data source, Shiro filter factory and
        // context as the running app.
        new AppModuleManager(context.getBean(AppWebProperties.class), context.getBean(DataSource.class),
                context.getBean(ShiroFilterFactoryBean.class), context);
        assertEquals(before, tableCounts());
    }
}
