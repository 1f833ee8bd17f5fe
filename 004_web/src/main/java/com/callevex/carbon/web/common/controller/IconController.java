/*
 * Builds the icon picker page. It reads the font stylesheet from the classpath line by line, keeps
 * each line that starts with ".icon-" and reduces it to a bare class name. It then renders
 * common/icon.html with the list under the key "icons".
 */
package com.callevex.carbon.web.common.controller;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.lang.Console;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.web.core.controller.BaseController;

import java.io.BufferedReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 图标信息
 * </p>
 *
 */
@Controller
@RequestMapping("/common/icon")
public class IconController extends BaseController {

    /**
     * 主页面
     */
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        List<String> iconList = new ArrayList<>();
        BufferedReader reader = ResourceUtil.getReader("static\\style\\css\\font.css", Charset.defaultCharset());
        reader.lines()
                .forEach(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if(StrUtil.startWith(s, ".icon-")) {
                            // Cuts at the first ":", then at the first ",", then removes every
                            // dot; a cut whose separator is missing leaves the text unchanged.
                            // Example: ".icon-home:before, .icon-x {" becomes ".icon-home" and
                            // then "icon-home".
                            String cls = StrUtil.subBefore(StrUtil.subBefore(s, ":", false), ",", false).replace(".", "");
                            iconList.add(cls);
                        }
                    }
                });
        // The reader is closed only after the stream has been fully consumed, because lines()
        // reads lazily from it.
        IoUtil.close(reader);
        // Prints the collected list to standard output.
        Console.log(iconList);
        return view("common/icon.html", MapUtil.of("icons", iconList));
    }

}
