/*
 * Exposes the menu administration endpoints: the menu page, the full menu tree, the tree for the
 * current user, delete, save and reordering. All reads and writes go through BaseMenuService. The
 * class-level @Validated enforces the @NotNull id and the validated BaseMenu before the service is
 * reached.
 */
package com.callevex.carbon.web.core.controller;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseMenu;
import com.callevex.carbon.web.core.service.BaseMenuService;
import com.callevex.carbon.web.model.LoginUser;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统基础菜单Controller
 */
@Controller
@RequestMapping("core/menu")
@Validated
public class BaseMenuController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseMenuController.class);

    @Autowired
    BaseMenuService menuService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("core/basemenu.html");
    }

    @RequestMapping(value = "/allMenu")
    @ResponseBody
    public Object allMenu() {
        return menuService.getAllMenuTree();
    }

    @RequestMapping(value = "/userMenuTree")
    @ResponseBody
    public JsonResult userMenuTree() {
        LoginUser loginUser = loginUser();
        // A super admin sees the whole tree; any other user gets only the tree built for their
        // user id, and both results are wrapped by JsonOK.
        return JsonOK(loginUser.isSuperAdmin() ? menuService.getAllMenuTree()
                : menuService.getUserMenuTree(loginUser.getUserId()));
    }

    @RequestMapping(value = "/delete")
    @ResponseBody
    public Object delete(@NotNull(message = "主键不能为空") Long id) {
        // The service's own return value is sent back as the response, unwrapped.
        return menuService.deleteById(id);
    }

    @RequestMapping(value = "/saveMenu")
    @ResponseBody
    public Object saveMenu(@Validated BaseMenu menu) {
        return menuService.saveMenu(menu);
    }

    @RequestMapping(value = "/adjustLevel")
    @ResponseBody
    public Object adjustLevel(Long targetId, Long sourceId, String point) {
        // Both menus are loaded before anything changes, so an unknown id yields an error reply
        // instead of a partial move. The target is checked first, so when both are missing the
        // target message is the one returned.
        BaseMenu target = menuService.findById(targetId);
        if (target == null) {
            return JsonResult.ERROR("目标菜单不存在");
        }
        BaseMenu source = menuService.findById(sourceId);
        if (source == null) {
            return JsonResult.ERROR("源菜单不存在");
        }
        // point is passed through unchecked, and its meaning is left to adjustLevel.
        menuService.adjustLevel(target, source, point);
        return JsonResult.OK();
    }

}
