/*
 * Names each file kind the generator can produce. Each constant holds the classpath path of its
 * .btl template, which GenConfig.gen reads as UTF-8 text. Each also holds a file name, though
 * GenConfig builds its output paths itself.
 */
package com.callevex.carbon.web.dev.modal;

/**
 * 文件模板
 */
public enum FileTemplate {
    ENTITY("templates\\dev\\gentemplate\\entity.btl", ""),
    DAO("templates\\dev\\gentemplate\\dao.btl", ""),
    CONTROLLER("templates\\dev\\gentemplate\\controller.btl", ""),
    SERVICE("templates\\dev\\gentemplate\\service.btl", ""),
    SQLXML("templates\\dev\\gentemplate\\sqlxml.btl", ""),
    TREE_HTML("templates\\dev\\gentemplate\\treehtml.btl", ""),
    TREE_JS("templates\\dev\\gentemplate\\treejs.btl", ""),
    GRID_HTML("templates\\dev\\gentemplate\\gridhtml.btl", ""),
    GRID_JS("templates\\dev\\gentemplate\\gridjs.btl", "");
    /**
     * The paths are relative and backslash-separated, and they are read as classpath resources.
     */
    private String templatePath;
    private String fileName;

    FileTemplate(String templatePath, String fileName) {
        this.templatePath = templatePath;
        this.fileName = fileName;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public String getFileName() {
        return fileName;
    }
}
