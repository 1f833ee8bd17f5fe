/*
 * Serves pages and JSON endpoints for viewing and changing logback logger levels while the
 * application runs, and for listing and downloading the log files kept beside the ROLLING_FILE
 * appender's file. Every method reads the one process-wide logback LoggerContext, so a level
 * change made here is seen at once by all code that logs. applyLogs can also hand the changes to
 * BaseLoggerService for storage, and resetLogger delegates to AppModuleManager.loadLoggerSetting.
 * The history page Base64-encodes each absolute log path, and download decodes that value and
 * accepts it only after isInLogDirectory confirms it lies under the log directory.
 */
package com.callevex.carbon.web.core.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.core.entity.BaseLogger;
import com.callevex.carbon.web.core.service.BaseLoggerService;
import com.callevex.carbon.web.exception.AppWebRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/core/logger")
public class OnlineLogController extends BaseController {

    @Autowired
    BaseLoggerService loggerService;

    @Autowired
    AppModuleManager moduleManager;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        // The cast to LoggerContext works only when logback is the SLF4J backend; with any other
        // binding it throws ClassCastException, and every method here relies on the same cast.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // In logback the root logger always carries a level, so getLevel() is not null here.
        Logger logger = loggerContext.getLogger("ROOT");

        return view("/core/onlinelog.html", MapUtil.of("rootLevel", logger.getLevel().toString()));
    }


    @RequestMapping("/changeRootLevel")
    @ResponseBody
    public JsonResult changeRootLevel(String level) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = loggerContext.getLogger("ROOT");
        // Level.valueOf matches level names case-insensitively and falls back to DEBUG for unknown
        // or null text, so "warn" gives WARN and "verbose" gives DEBUG, while the reply still
        // echoes the raw input.
        logger.setLevel(Level.valueOf(level));

        return JsonResult.OK("成功设置当前日志级别为[" + level + "]");
    }


    @RequestMapping(value = "/loggerSetting", method = RequestMethod.GET)
    public ModelAndView loggerSetting() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger rootlogger = loggerContext.getLogger("ROOT");
        // getLoggerList holds every logger created so far, including the many that only inherit a
        // level.
        List<Logger> loggerlist = loggerContext.getLoggerList();
        List<Map> datalist = new ArrayList<>();
        for (Logger log : loggerlist) {
            // Keeps only loggers with an explicitly set level; ROOT is left out because it goes
            // into the model separately as rootLevel.
            if (null != log.getLevel() && !StrUtil.equals("ROOT", log.getName()) && StrUtil.isNotEmpty(log.getName())) {
                Map node = MapUtil.newHashMap();
                node.put("name", log.getName());
                node.put("level", log.getLevel().toString());
                datalist.add(node);
            }
        }
        Map model = new HashMap();
        model.put("rootLevel", rootlogger.getLevel().toString());
        model.put("loggerlist", datalist);
        return view("/core/loggerSetting.html",model);
    }


    @RequestMapping("/applyLogs")
    @ResponseBody
    public JsonResult applyLogs(String logs, boolean store) {
        // Expects a JSON array of objects with loggername, level and removed keys, e.g.
        // [{"loggername":"com.callevex","level":"INFO","removed":false}].
        JSONArray logarray = JSONArray.parseArray(logs);

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        Iterator it = logarray.iterator();
        List<BaseLogger> storelist = new ArrayList<>();
        while (it.hasNext()) {
            JSONObject log = (JSONObject) it.next();
            boolean removed = log.getBoolean("removed");
            String level = log.getString("level");
            String name = log.getString("loggername");
            // logback creates a logger that does not exist yet, so a setting can target a package
            // that has not logged anything.
            Logger logger = loggerContext.getLogger(name);
            if (logger != null) {
                if (removed) {
                    // A null level makes the logger inherit the effective level of its nearest
                    // configured ancestor again.
                    logger.setLevel(null);
                } else {
                    logger.setLevel(Level.valueOf(level));
                }
            }
            if (store) {
                BaseLogger storelog = new BaseLogger();
                storelog.setLoggerName(name);
                // The level text is stored as sent, even for entries flagged removed.
                storelog.setLoggerLevel(level);
                storelog.setDeleted(removed ? 1 : 0);// 1 设为null 且删除数据库中记录  0 设置对应level且 更新数据库中记录
                storelist.add(storelog);
            }
        }
        if (store) {
            // Storage runs only after every level change has been applied in memory, so an
            // exception here leaves those runtime changes in place.
            loggerService.storeLoggerSetting(storelist);
        }
        Logger rootlogger = loggerContext.getLogger("ROOT");
        // The root level is returned as data and reflects any change to ROOT made in this same
        // batch.
        return JsonResult.OK("日志设置更新成功", rootlogger.getLevel().toString());
    }

    @RequestMapping("/resetLogger")
    @ResponseBody
    public JsonResult resetLogger() {
        moduleManager.loadLoggerSetting();
        return JsonResult.OK("成功重置日志规则为启动时的初始设置");
    }

    @RequestMapping(value = "/hislog")
    public ModelAndView logfiles() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger("ROOT");
        // The history page depends on an appender named exactly ROLLING_FILE attached to the root
        // logger; if it is missing, or is not a FileAppender, a different error is raised for each
        // case.
        Appender appender = logger.getAppender("ROLLING_FILE");
        List<Map<String, Object>> loglist = new ArrayList<>();

        if (appender == null) {
            throw new AppWebRuntimeException("未找到名称为[ROLLING_FILE]appender 请检查日志配置文件中的 appender-name");
        }
        if (appender instanceof FileAppender) {
            FileAppender fileAppender = (FileAppender) appender;
            File currentlogfile = new File(fileAppender.getFile());
            File parentfile = currentlogfile.getParentFile();
            // loopFiles walks the directory recursively, so files in subfolders are listed too;
            // only files with the extension log, in any case, are kept.
            List<File> filelist = FileUtil.loopFiles(parentfile);
            for (File logfile : filelist) {
                if ("log".equalsIgnoreCase(FileUtil.extName(logfile))) {
                    String fileSize = FileUtil.readableFileSize(logfile);
                    String filePath = FileUtil.getAbsolutePath(logfile);
                    // mainName drops the extension, so "app.1.log" is shown as "app.1".
                    String fileName = FileUtil.mainName(logfile);

                    Map<String, Object> map = new HashMap<>();
                    map.put("fileName", fileName);
                    map.put("fileSize", fileSize);
                    map.put("fileAbsolutePath", filePath);
                    // The Base64 form becomes the download link parameter; download decodes it and
                    // checks it again instead of trusting the listing.
                    map.put("filePath", Base64.encode(filePath));

                    loglist.add(map);
                }
            }
            // Sorts by file name in descending order, so "app.2", "app.1" and "app" appear in that
            // order.
            Collections.sort(loglist, (first, second) ->
                StrUtil.compare(second.get("fileName").toString(), first.get("fileName").toString(), true));
            return view("/core/hislog.html", MapUtil.of("loglist", loglist));
        } else {
            throw new AppWebRuntimeException("名称为[ROLLING_FILE]的appender class属性不是FileAppender的实例,请检查配置,使用FileAppender或RollingFileAppender");
        }
    }

    @RequestMapping(value = "/download", method = RequestMethod.GET)
    public ResponseEntity<FileSystemResource> download(String file) {
        // decodeStr reads the decoded bytes as UTF-8.
        String decodepath = Base64.decodeStr(file);
        File logfile = new File(decodepath);
        // The file must both exist and pass the directory check; otherwise the error message
        // quotes the decoded path.
        if (logfile.exists() && isInLogDirectory(logfile)) {
            return renderFile(logfile);
        } else {
            throw new AppWebRuntimeException("file[" + decodepath + "]文件未找到");
        }
    }

    /**
     * Returns true only when the file's canonical path lies inside the directory of ROLLING_FILE's
     * current file, and false when that appender is missing, is not a FileAppender, has no file
     * set, or either path cannot be resolved.
     */
    private boolean isInLogDirectory(File logfile) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Appender appender = context.getLogger("ROOT").getAppender("ROLLING_FILE");
        if (!(appender instanceof FileAppender) || ((FileAppender) appender).getFile() == null) {
            return false;
        }
        // getAbsoluteFile gives a bare name such as "app.log" a parent; without it getParentFile
        // would return null.
        File parentfile = new File(((FileAppender) appender).getFile()).getAbsoluteFile().getParentFile();
        if (parentfile == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole
            // name components, so "logs/../other.txt" is refused and a sibling directory "logs2"
            // does not count as inside "logs".
            return logfile.getCanonicalFile().toPath().startsWith(parentfile.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

}
