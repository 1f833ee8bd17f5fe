/*
 * Carries the inputs and the looked-up metadata for one code-generation run, which
 * DevCodeService.genCode fills and then hands to GenConfig. The request-side fields for table
 * name, base package, base path and business name carry @NotBlank constraints, and these take
 * effect only when a caller validates the bean. The table and columns fields are instead filled by
 * genCode from database metadata before GenConfig is built. Every accessor only reads or stores
 * its field, so the bean enforces no rules of its own.
 */
package com.callevex.carbon.web.dev.modal;

import com.callevex.carbon.jpa.meta.modal.MetaColumn;
import com.callevex.carbon.jpa.meta.modal.MetaTable;

import java.util.List;

import javax.validation.constraints.NotBlank;

/**
 * <p>
 * 生成代码实体</p>
 *
 */
public class GenModal {

    /**
     * 表名
     */
    @NotBlank(message = "表名不能为空")
    private String tableName;

    /**
     * 包名
     */
    @NotBlank(message = "包名不能为空")
    private String basePackage;

    /**
     * 绝对路径
     */
    @NotBlank(message = "绝对路径不能为空")
    private String basePath;

    /**
     * 模板集合
     */
    private FileTemplate[] templateFiles;

    /**
     * 业务名称
     */
    @NotBlank(message = "业务名不能为空")
    private String bizName;

    /**
     * 业务包名
     */
    private String bizPackage;

    /**
     * 实体名
     */
    private String entityName;

    /**
     * 字段列表
     */
    private String columnSet;

    /**
     * 是否启用审计
     */
    boolean audit;

    /**
     * 修改人字段
     */
    private String modifyBy;

    /**
     * 修改时间字段
     */
    private String modifyTime;

    /**
     * 创建人字段
     */
    private String createBy;

    /**
     * 创建时间字段
     */
    private String createTime;

    /**
     * 是否逻辑删除
     */
    private boolean logicDelete;

    /**
     * 逻辑删除字段
     */
    private String logicDeleteColumn;

    /**
     * 页面类型
     */
    private PageType pageType;

    /**
     * 树结构中,id字段名称
     */
    private String treeIdName;

    /**
     * 树结构中,父id字段名称
     */
    private String treePidName;

    /**
     * 树结构中,显示文本字段名称
     */
    private String treeTextName;

    /**
     * 树结构中,id字段
     */
    private MetaColumn treeIdColumn;

    /**
     * 树结构中,父id字段
     */
    private MetaColumn treePidColumn;

    /**
     * 树结构中,显示文本字段
     */
    private MetaColumn treeTextColumn;

    /**
     * 当前表的字段集合
     */
    private List<MetaColumn> columns;

    /**
     * 表
     */
    private MetaTable table;

    /**
     * 主键
     */
    private MetaColumn pk;

    /**
     * 主键名称
     */
    private String pkName;

    /**
     * 是否添加子菜单
     */
    private boolean addMenu;

    /**
     * 父菜单Id
     */
    private Long menuId;

    /**
     * 作者
     */
    private String author;

    /**
     * 时间
     */
    private String time;

    /**
     * genCode uses this name to look up both the metadata table and its column list, so it must
     * match a name known to the metadata manager.
     */
    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setBasePackage(final String basePackage) {
        this.basePackage = basePackage;
    }

    public void setBasePath(final String basePath) {
        this.basePath = basePath;
    }

    /**
     * The array reference is stored as given and the getter returns that same array, so a change
     * to its elements is seen by both the caller and this bean.
     */
    public void setTemplateFiles(final FileTemplate[] templateFiles) {
        this.templateFiles = templateFiles;
    }

    public void setBizName(final String bizName) {
        this.bizName = bizName;
    }

    /**
     * genCode joins this with the entity name and "/index" and lowercases the whole string to
     * build the submenu URL, so "sys" with "UserInfo" gives "sys/userinfo/index".
     */
    public void setBizPackage(final String bizPackage) {
        this.bizPackage = bizPackage;
    }

    /**
     * genCode upper-cases only the first letter of this value for the submenu code, so "userInfo"
     * becomes "UserInfo", and it also uses the value inside the menu URL.
     */
    public void setEntityName(final String entityName) {
        this.entityName = entityName;
    }

    public void setColumnSet(final String columnSet) {
        this.columnSet = columnSet;
    }

    public void setAudit(final boolean audit) {
        this.audit = audit;
    }

    public void setModifyBy(final String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setModifyTime(final String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateBy(final String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setLogicDelete(final boolean logicDelete) {
        this.logicDelete = logicDelete;
    }

    public void setLogicDeleteColumn(final String logicDeleteColumn) {
        this.logicDeleteColumn = logicDeleteColumn;
    }

    /**
     * No default is set here, so the page type stays null until a caller sets it.
     */
    public void setPageType(final PageType pageType) {
        this.pageType = pageType;
    }

    public void setTreeIdName(final String treeIdName) {
        this.treeIdName = treeIdName;
    }

    public void setTreePidName(final String treePidName) {
        this.treePidName = treePidName;
    }

    public void setTreeTextName(final String treeTextName) {
        this.treeTextName = treeTextName;
    }

    public void setTreeIdColumn(final MetaColumn treeIdColumn) {
        this.treeIdColumn = treeIdColumn;
    }

    public void setTreePidColumn(final MetaColumn treePidColumn) {
        this.treePidColumn = treePidColumn;
    }

    public void setTreeTextColumn(final MetaColumn treeTextColumn) {
        this.treeTextColumn = treeTextColumn;
    }

    /**
     * genCode overwrites whatever the caller sent here with the table's columns, sorted with
     * primary keys first and then by name. The list is stored without a copy.
     */
    public void setColumns(final List<MetaColumn> columns) {
        this.columns = columns;
    }

    /**
     * genCode sets this from the metadata manager before constructing GenConfig, so any value the
     * caller supplied is replaced.
     */
    public void setTable(final MetaTable table) {
        this.table = table;
    }

    public void setPk(final MetaColumn pk) {
        this.pk = pk;
    }

    public void setPkName(final String pkName) {
        this.pkName = pkName;
    }

    /**
     * When this is true, genCode requires menuId to name an existing menu, rejects the run
     * otherwise, and saves a new submenu under it after generation. When it is false, genCode
     * never reads menuId.
     */
    public void setAddMenu(final boolean addMenu) {
        this.addMenu = addMenu;
    }

    /**
     * This is a boxed Long and may be null. That only matters when addMenu is true, because
     * genCode looks it up only in that case.
     */
    public void setMenuId(final Long menuId) {
        this.menuId = menuId;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public String getTableName() {
        return tableName;
    }

    public String getBasePackage() {
        return basePackage;
    }

    /**
     * genCode echoes this path in its success message after generation.
     */
    public String getBasePath() {
        return basePath;
    }

    public FileTemplate[] getTemplateFiles() {
        return templateFiles;
    }

    /**
     * genCode uses this as the display name of the submenu it creates.
     */
    public String getBizName() {
        return bizName;
    }

    public String getBizPackage() {
        return bizPackage;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getColumnSet() {
        return columnSet;
    }

    public boolean isAudit() {
        return audit;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isLogicDelete() {
        return logicDelete;
    }

    public String getLogicDeleteColumn() {
        return logicDeleteColumn;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getTreeIdName() {
        return treeIdName;
    }

    public String getTreePidName() {
        return treePidName;
    }

    public String getTreeTextName() {
        return treeTextName;
    }

    public MetaColumn getTreeIdColumn() {
        return treeIdColumn;
    }

    public MetaColumn getTreePidColumn() {
        return treePidColumn;
    }

    public MetaColumn getTreeTextColumn() {
        return treeTextColumn;
    }

    public List<MetaColumn> getColumns() {
        return columns;
    }

    public MetaTable getTable() {
        return table;
    }

    public MetaColumn getPk() {
        return pk;
    }

    public String getPkName() {
        return pkName;
    }

    public boolean isAddMenu() {
        return addMenu;
    }

    public Long getMenuId() {
        return menuId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }
}
