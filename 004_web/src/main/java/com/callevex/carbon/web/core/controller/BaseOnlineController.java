/*
 * Lists the sessions held by BaseOnlineService for the online-users grid and lets an admin end one
 * by id. The listing is done in memory: it takes every session, filters by user name, sorts by
 * last access and then cuts out the requested page.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.service.BaseOnlineService;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;
import com.callevex.carbon.web.model.OnlineSession;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/core/online")
@Validated
public class BaseOnlineController extends BaseController {

    @Autowired
    BaseOnlineService onlineService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("/core/onlineuser.html");
    }

    @RequestMapping("/pageOnlineUser")
    @ResponseBody
    public GridPage<OnlineSession> pageOnlineUser(String search, GridPageRequest pageRequest) {
        List<OnlineSession> list =  onlineService.sessionList();

        // The name filter is a case-insensitive substring test, so for example search "ad" keeps
        // "Admin" and "lead". A null or empty search skips filtering.
        if(StrUtil.isNotEmpty(search)){
            list = list.stream().filter(onlineSession -> StrUtil.containsIgnoreCase(onlineSession.getUserName(),search))
                .collect(Collectors.toList());
        }
        // Newest activity comes first because o2 is compared to o1, which reverses the natural
        // order of the access times.
        list.sort((o1, o2) -> o2.getLastAccessTime().compareTo(o1.getLastAccessTime()));

        // Paging happens after filtering and sorting, so page numbers count only matching
        // sessions.
        return GridPage.of(list,pageRequest.getPage(), pageRequest.getRows());
    }

    @RequestMapping("/kickSession")
    @ResponseBody
    public JsonResult kickSession(final @NotBlank(message = "会话ID不能为空") String sessionId) {
        // A blank id is rejected by @NotBlank before the service runs; otherwise the service's
        // JsonResult is returned as is.
        return onlineService.kickSession(sessionId);
    }
}
