/*
 * Turns a GenModal request into generated files. buildConfig normalizes the modal: package,
 * timestamp, entity name and business package. It also copies comments and dictionary codes from
 * the JSON column settings onto the table columns, picks the key and tree columns, and appends the
 * page templates. validate checks the audit, logic-delete and tree settings against the table and
 * returns the first error. gen runs buildConfig itself and then renders each chosen template to a
 * path under the base directory. Each buildConfig run appends the page templates again, so it
 * should not also be called before gen.
 */
package com.callevex.carbon.web.dev.modal;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.lang.Filter;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.jpa.meta.modal.MetaColumn;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenConfig {

    private static final Logger log = LoggerFactory.getLogger(GenConfig.class);

    /**
     * These relative folders are appended to baseDir to place each kind of output.
     */
    private static final String JAVA_PATH = "\\src\\main\\java\\";
    private static final String TEMPLATE_PATH = "\\src\\main\\resources\\templates\\";
    private static final String JS_PATH = "\\src\\main\\resources\\static\\js\\";
    private static final String SQL_PATH = "\\src\\main\\resources\\sql\\";
    private File baseDir;
    private GenModal modal;
    /**
     * A default engine is used, and templates are handed to it as text rather than as paths.
     */
    TemplateEngine engine = TemplateUtil.createEngine(new TemplateConfig());

    public GenConfig(GenModal genModal) {
        this.modal = genModal;
    }

    public void buildConfig() {
        // A trailing dot is dropped, so "com.acme.sys." becomes "com.acme.sys".
        modal.setBasePackage(StrUtil.removeSuffix(modal.getBasePackage(),"."));
        modal.setTime(DateUtil.now());
        // Table "sys_user" becomes "sysUser" and then entity name "SysUser".
        modal.setEntityName(StrUtil.upperFirst(StrUtil.toCamelCase(modal.getTableName())));
        // "com.acme.sys" gives business package "sys", which names the folders for HTML, JS and
        // SQL output.
        modal.setBizPackage(StrUtil.subAfter(modal.getBasePackage(),".",true));
        // This overwrites any directory given through setBaseDir, since gen always passes through
        // here.
        this.baseDir = FileUtil.newFile(modal.getBasePath());
        // 重新设置字段注释
        List<JSONObject> colsets = JSON.parseArray(modal.getColumnSet(), JSONObject.class);
        for (JSONObject colset : colsets) {
            MetaColumn col = CollUtil.findOne(modal.getColumns(), new Filter<MetaColumn>() {
                @Override
                public boolean accept(MetaColumn metaColumn) {
                    return StrUtil.equals(colset.getString("name"), metaColumn.getName());
                }
            });
            if (col != null) {
                col.setComment(colset.getString("comment"));
                // A dictionary code is attached only when non-empty, so columns keep no empty
                // dicCode attribute.
                if (StrUtil.isNotEmpty(colset.getString("dicCode"))) {
                    col.putAttr("dicCode", colset.getString("dicCode"));
                }
            }
        }
        for (MetaColumn col : modal.getColumns()) {
            // If more than one column is a key, the last one in column order wins.
            if (col.isPk()) {
                modal.setPk(col);
                // Column "user_id" gives pkName "userId".
                modal.setPkName(StrUtil.toCamelCase(col.getName()));
            }
            // Tree columns are found by exact, case-sensitive match on the names the user chose.
            if (modal.getPageType() ==PageType.TREE_FORM) {
                if (StrUtil.equals(col.getName(), modal.getTreeIdName())) {
                    modal.setTreeIdColumn(col);
                }
                if (StrUtil.equals(col.getName(), modal.getTreePidName())) {
                    modal.setTreePidColumn(col);
                }
                if (StrUtil.equals(col.getName(), modal.getTreeTextName())) {
                    modal.setTreeTextColumn(col);
                }
            }
        }
        // Only tree and grid page types add their HTML and JS templates. Any other type renders
        // just the templates already chosen.
        if (modal.getPageType() ==PageType.TREE_FORM) {
            modal.setTemplateFiles(ArrayUtil.append(modal.getTemplateFiles(), FileTemplate.TREE_HTML, FileTemplate.TREE_JS));
        }
        if (modal.getPageType() ==PageType.GRID) {
            modal.setTemplateFiles(ArrayUtil.append(modal.getTemplateFiles(), FileTemplate.GRID_HTML, FileTemplate.GRID_JS));
        }
    }

    /**
     * The checks run in a fixed order: audit, then logic delete, then tree. Only the first failure
     * is returned.
     */
    public JsonResult validate() {
        if (modal.isAudit()) {
            if (StrUtil.isEmpty(modal.getCreateBy())) {
                return JsonResult.ERROR("审计功能要求设置创建人字段");
            }
            MetaColumn column = modal.getTable().getColumn(modal.getCreateBy());
            if (column == null) {
                return JsonResult.ERROR("创建人字段" + modal.getCreateBy() + "不存在");
            }
            // The check compares Class objects, so a column mapped to Integer or any other type
            // fails even if it holds numbers.
            if (column.getJavaType() != Long.class) {
                return JsonResult.ERROR("创建人字段要求字段类型为:Long");
            }
            if (StrUtil.isEmpty(modal.getCreateTime())) {
                return JsonResult.ERROR("审计功能要求设置创建时间字段");
            }
            column = modal.getTable().getColumn(modal.getCreateTime());
            if (column == null) {
                return JsonResult.ERROR("创建时间字段" + modal.getCreateTime() + "不存在");
            }
            if (column.getJavaType() != Date.class) {
                return JsonResult.ERROR("创建时间字段要求字段类型为:Date");
            }
            if (StrUtil.isEmpty(modal.getModifyBy())) {
                return JsonResult.ERROR("审计功能要求设置最后修改人字段");
            }
            column = modal.getTable().getColumn(modal.getModifyBy());
            if (column == null) {
                return JsonResult.ERROR("最后修改人字段" + modal.getModifyBy() + "不存在");
            }
            if (column.getJavaType() != Long.class) {
                return JsonResult.ERROR("最后修改人字段要求字段类型为:Long");
            }
            if (StrUtil.isEmpty(modal.getModifyTime())) {
                return JsonResult.ERROR("审计功能要求设置最后修改时间字段");
            }
            column = modal.getTable().getColumn(modal.getModifyTime());
            if (column == null) {
                return JsonResult.ERROR("最后修改时间字段" + modal.getModifyTime() + "不存在");
            }
            if (column.getJavaType() != Date.class) {
                return JsonResult.ERROR("最后修改时间字段要求字段类型为:Date");
            }
        }
        if (modal.isLogicDelete()) {
            if (StrUtil.isEmpty(modal.getLogicDeleteColumn())) {
                return JsonResult.ERROR("逻辑删除功能要求设置逻辑删除字段");
            }
            MetaColumn column = modal.getTable().getColumn(modal.getLogicDeleteColumn());
            if (column == null) {
                return JsonResult.ERROR("逻辑删除字段" + modal.getLogicDeleteColumn() + "不存在");
            }
            // The logic-delete column must map exactly to Integer.
            if (column.getJavaType() != Integer.class) {
                return JsonResult.ERROR("逻辑删除字段要求字段类型为:Integer");
            }
        }
        if (modal.getPageType() ==PageType.TREE_FORM) {
            // Any of the three names being empty fails here. Whether those names exist as columns
            // is not checked.
            if (StrUtil.hasEmpty(modal.getTreeIdName(), modal.getTreePidName(), modal.getTreeTextName())) {
                return JsonResult.ERROR("树形表单需要设置id,pid,text相应字段");
            }
        }
        return JsonResult.OK();
    }

    /**
     * "com.acme.sys.entity." becomes "com//acme//sys//entity//".
     */
    private String packageToPath(String packageName) {
        return StrUtil.replace(packageName, ".", "//");
    }

    public void gen() {
        buildConfig();
        for (FileTemplate f : modal.getTemplateFiles()) {
            // Every constant has a case below, so file is assigned before rendering.
            File file = null;
            switch (f) {
                case ENTITY:
                    // Package "com.acme.sys" and entity "SysUser" give the path JAVA_PATH +
                    // "com//acme//sys//entity//SysUser.java" under baseDir.
                    file = FileUtil.file(baseDir, JAVA_PATH + packageToPath(modal.getBasePackage() + ".entity.") + modal.getEntityName() + ".java");
                    break;
                case DAO:
                    file = FileUtil.file(baseDir, JAVA_PATH + packageToPath(modal.getBasePackage() + ".dao.") + modal.getEntityName() + "Dao.java");
                    break;
                case CONTROLLER:
                    file = FileUtil.file(baseDir, JAVA_PATH + packageToPath(modal.getBasePackage() + ".controller.") + modal.getEntityName() + "Controller.java");
                    break;
                case SERVICE:
                    file = FileUtil.file(baseDir, JAVA_PATH + packageToPath(modal.getBasePackage() + ".service.") + modal.getEntityName() + "Service.java");
                    break;
                case TREE_HTML:
                case GRID_HTML:
                    // Page files use the business package folder and the lowercased entity name,
                    // for example "sys" plus "sysuser.html".
                    file = FileUtil.file(baseDir, TEMPLATE_PATH +modal.getBizPackage() +File.separator+ modal.getEntityName().toLowerCase()+".html");
                    break;
                case TREE_JS:
                case GRID_JS:
                    file = FileUtil.file(baseDir, JS_PATH +modal.getBizPackage() +File.separator+ modal.getEntityName().toLowerCase()+".js");
                    break;
                case SQLXML:
                    // SQL files keep the entity name's case, for example "SysUser.xml".
                    file = FileUtil.file(baseDir, SQL_PATH + modal.getBizPackage() +File.separator+ modal.getEntityName()+".xml");
                    break;
            }
            Template template = engine.getTemplate(ResourceUtil.readUtf8Str(f.getTemplatePath()));
            log.info("生成文件{}",file);
            // Templates see the modal under the key "modal", and rendering writes straight to the
            // chosen file.
            template.render(MapUtil.of("modal",modal),file);
        }
    }

    /**
     * Setters return this so calls can be chained.
     */
    public GenConfig setBaseDir(final File baseDir) {this.baseDir = baseDir;return this;}
    public GenConfig setModal(final GenModal modal) {this.modal = modal;return this;}
    public GenConfig setEngine(final TemplateEngine engine) {this.engine = engine;return this;}
    public File getBaseDir() {return baseDir;}
    public GenModal getModal() {return modal;}
    public TemplateEngine getEngine() {return engine;}

}
