/*
 * Controller for data dictionaries and their items under core/dic. Dictionaries are identified by
 * code. One group of endpoints pages, searches, saves and removes dictionaries, and another pages,
 * saves, deletes and reorders the items of the dictionary chosen by code. The two combo endpoints
 * turn search results and item lists into ComboNode lists for dropdowns. The save, item and order
 * actions return the service's JsonResult unchanged.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.ComboNode;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseDic;
import com.callevex.carbon.web.core.entity.BaseDicItem;
import com.callevex.carbon.web.core.service.BaseDicService;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 数据字典
 */

@Controller
@RequestMapping("core/dic")
public class BaseDicController extends BaseController {

    @Autowired
    private BaseDicService dicService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("core/basedic.html");
    }

    @RequestMapping("/pageDic")
    @ResponseBody
    public GridPage<BaseDic> pageDic(String search, GridPageRequest pageRequest) {
        // The free-text search and the paging request are passed to the service in reversed
        // argument order.
        return dicService.pageDic(pageRequest, search);
    }

    @RequestMapping("/dicCombox")
    @ResponseBody
    public List<ComboNode> dicCombox(String q) {
        List<ComboNode> list = new ArrayList<>();
        dicService.searchDic(q).forEach(dic -> {
            // The label combines name and code while the value is the code alone. For example,
            // name Colour with code colour gives the label "Colour(colour)" and the value
            // "colour".
            list.add(ComboNode.of(dic.getName() + "(" + dic.getCode() + ")", dic.getCode()));
        });
        return list;
    }

    @RequestMapping("/pageDicByCode")
    @ResponseBody
    public GridPage<BaseDicItem> pageDicByCode(String code, GridPageRequest pageRequest) {
        // Items are paged for the dictionary whose code is given.
        return dicService.pageDicByCode(pageRequest, code);
    }

    @RequestMapping("/findById")
    @ResponseBody
    public JsonResult findById(Long id) {
        return JsonResult.OK(dicService.findById(id));
    }

    @RequestMapping("/save")
    @ResponseBody
    public JsonResult save(BaseDic dic) {
        // Dictionary fields are bound from request parameters, and the service decides success or
        // failure in its JsonResult.
        return dicService.save(dic);
    }

    @RequestMapping("/saveItem")
    @ResponseBody
    public JsonResult saveItem(BaseDicItem dicitem) {
        return dicService.saveDicItem(dicitem);
    }

    @RequestMapping("/removeByCode")
    @ResponseBody
    public JsonResult removeByCode(String code) {
        // A null or empty code is rejected here, so removeByCode never runs without a code.
        if (StrUtil.isEmpty(code)) {
            return JsonResult.ERROR("字典编码不能为空");
        } else {
            dicService.removeByCode(code);
        }
        return JsonResult.OK();
    }

    @RequestMapping("/deleteDicItem")
    @ResponseBody
    public JsonResult deleteDicItem(Long id) {
        // Deletes a single item by its id, unlike removeByCode, which works on a whole dictionary.
        return dicService.deleteById(id);
    }

    @RequestMapping("/updateOrder")
    @ResponseBody
    public JsonResult updateOrder(@RequestBody List<Long> ids) {
        // The ids arrive as a JSON array in the request body rather than as form fields, and the
        // service receives them in that same order.
        return dicService.updateOrder(ids);
    }

    @RequestMapping("/dicList/{dicCode}")
    @ResponseBody
    public List<ComboNode> dicList(@PathVariable("dicCode") String dicCode) {
        List<ComboNode> list = new ArrayList<>();
        dicService.dicItemList(dicCode).forEach(dic -> {
            // Each item's text becomes the label and its value becomes the node value, in the
            // order the service returns them.
            list.add(ComboNode.of(dic.getText(), dic.getValue()));
        });
        return list;
    }
}
