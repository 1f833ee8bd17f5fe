/*
 * Shows a server status page and pushes a fresh ServerInfo snapshot to WebSocket subscribers on a
 * fixed schedule. The page is rendered once from ServerInfo.get(), and after that the scheduled
 * method keeps sending ServerInfo.current() through the shared SimpMessagingTemplate.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.carbon.web.model.server.ServerInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/core/server")
public class ServerMonitorController extends BaseController {

    @Autowired
    private SimpMessagingTemplate template;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() throws Exception {
        // Builds the snapshot used for the first render; any exception from it propagates out of
        // the request.
        ServerInfo server = ServerInfo.get();
        return view("/core/servermonitor.html", MapUtil.of("server", server));
    }

    /**
     * Spring's six-field cron starts with seconds, so this fires at seconds 0, 3, 6 and so on up
     * to 57 of every minute.
     */
    @Scheduled(cron = "0/3 * * * * ?")
    public void pushServerInfo() {
        // convertAndSend serialises the snapshot with the configured message converter and
        // broadcasts it to every client subscribed to this destination.
        template.convertAndSend("/servermonitor/info", ServerInfo.current());
    }

}
