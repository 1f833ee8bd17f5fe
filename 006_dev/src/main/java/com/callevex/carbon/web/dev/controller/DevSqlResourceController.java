/*
 * Lists every loaded SQL resource as grid rows holding entity name, SQL id and content. Each
 * resource key is split at its last two dots, and rows are kept only if a non-empty search matches
 * any of the three fields in any case. The rows are sorted by entity name before GridPage cuts the
 * requested page, so page boundaries follow that order.
 */
package com.callevex.carbon.web.dev.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.jpa.sql.SqlResourceManager;
import com.callevex.carbon.web.core.controller.BaseController;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/dev/sqlresource")
@Validated
public class DevSqlResourceController extends BaseController {

    @Autowired
    SqlResourceManager sqlResourceManager;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("/dev/devsqlresource.html");
    }

    @RequestMapping("/pageSqlResource")
    @ResponseBody
    public GridPage pageSqlResource(String search, GridPageRequest pageRequest) {
        List<Map> sqlResourceMap = new ArrayList<>();
        sqlResourceManager.getSqlMap().values().forEach(sqlResource -> {
            Map<String, Object> sql = new HashMap<>();
            // The text before the last dot is cut again after its own last dot, so key
            // "a.b.User.findAll" gives entity name "User".
            String entityName = StrUtil.subAfter(StrUtil.subBefore(sqlResource.getKey(), ".", true), ".", true);
            // The same key gives sqlId "findAll", the text after the last dot.
            String sqlId = StrUtil.subAfter(sqlResource.getKey(), ".", true);
            sql.put("entityName", entityName);
            sql.put("sqlId", sqlId);
            sql.put("content", sqlResource.getContent());
            // With no search text every resource is listed. Otherwise one case-insensitive match
            // in entity name, id or content is enough.
            if (StrUtil.isNotEmpty(search)) {
                if (StrUtil.containsIgnoreCase(entityName, search) || StrUtil.containsIgnoreCase(sqlId, search) || StrUtil.containsIgnoreCase(sqlResource.getContent(), search)) {
                    sqlResourceMap.add(sql);
                }
            } else {
                sqlResourceMap.add(sql);
            }
        });
        // Sorting happens on the whole filtered list, before paging, so each page is a slice of
        // one ordering.
        CollUtil.sort(sqlResourceMap, (o1, o2) -> StrUtil.compare(o1.get("entityName").toString(), o2.get("entityName").toString(), true));
        return GridPage.of(sqlResourceMap, pageRequest);
    }
}
