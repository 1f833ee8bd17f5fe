/*
 * Serves the code-generator page and the JSON endpoints that page calls: a searchable table list,
 * a dictionary list for combo boxes, a table's columns for the column grid, and the generate
 * action. Generation stamps the logged-in user's name onto the bound request as author before the
 * service builds the files, so any author sent by the client is replaced.
 */
package com.callevex.carbon.web.dev.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.ComboNode;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.jpa.meta.modal.MetaColumn;
import com.callevex.carbon.web.core.controller.BaseController;
import com.callevex.carbon.web.core.service.BaseDicService;
import com.callevex.carbon.web.dev.modal.GenModal;
import com.callevex.carbon.web.dev.service.DevCodeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/dev/code")
@Validated
public class DevCodeController extends BaseController {

    @Autowired
    DevCodeService codeService;
    @Autowired
    BaseDicService dicService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("/dev/devcode.html");
    }

    @RequestMapping("/tableList")
    @ResponseBody
    public List dbTableList(String q) {
        // An empty or null q skips the filter. Otherwise any table whose name contains q in any
        // case is kept, so q "user" keeps "SYS_USER".
        List<String> tables = codeService.tableList();
        if (StrUtil.isNotEmpty(q)) {
            tables = CollUtil.filter(tables, name -> StrUtil.containsAnyIgnoreCase(name, q));
        }
        // Both the text and the value of each node are the table name itself.
        return ComboNode.ofList(tables, s -> ComboNode.of(s, s));
    }

    @RequestMapping("/dicList")
    @ResponseBody
    public List<ComboNode> dicList() {
        // The label shows code and name together while the value is the bare code, so code "sex"
        // with name "Gender" shows "sex(Gender)" and submits "sex".
        return ComboNode.ofList(dicService.dicList(),
            baseDic -> ComboNode.of(baseDic.getCode() + "(" + baseDic.getName() + ")", baseDic.getCode()));
    }

    @RequestMapping("/pageTableColumns")
    @ResponseBody
    public List<MetaColumn> pageTableColumns(String tableName) {
        List<MetaColumn> list = codeService.tableColumnsSorted(tableName);
        // The guard also lets a null result pass through to the response unchanged.
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(col -> {
                // Columns without a comment fall back to their own name, so the page never shows a
                // blank label.
                if (StrUtil.isEmpty(col.getComment())) {
                    col.setComment(col.getName());
                }
            });
        }
        return list;
    }


    @RequestMapping("/genCode")
    @ResponseBody
    public JsonResult genCode(@Validated GenModal genModal) {
        // The author is set from the session here, after binding and validation, overwriting
        // anything the request carried.
        genModal.setAuthor(this.loginUser().getUserName());
        return codeService.genCode(genModal);
    }
}
