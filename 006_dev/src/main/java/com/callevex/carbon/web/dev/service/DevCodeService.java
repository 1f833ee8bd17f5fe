/*
 * Lists database tables and their columns from the metadata manager, and drives code generation.
 * genCode fills the request bean with the table and its sorted columns, lets GenConfig validate it
 * and generate, and, when asked, adds a submenu under an existing parent menu. The parent menu is
 * looked up before generation, and the new submenu is saved only after it.
 */
package com.callevex.carbon.web.dev.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.jpa.meta.MetaDataManager;
import com.callevex.carbon.jpa.meta.modal.MetaColumn;
import com.callevex.carbon.web.core.entity.BaseMenu;
import com.callevex.carbon.web.core.service.BaseMenuService;
import com.callevex.carbon.web.core.service.BaseService;
import com.callevex.carbon.web.dev.modal.GenConfig;
import com.callevex.carbon.web.dev.modal.GenModal;
import com.callevex.carbon.web.model.dic.OpenType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 代码生成
 */
@Service
public class DevCodeService extends BaseService {

  @Autowired
  MetaDataManager metaDataManager;
  @Autowired
  BaseMenuService menuService;

  public List<String> tableList() {
    return CollUtil.sort(metaDataManager.getTables(), Comparator.naturalOrder());
  }

  /**
   * For a null or empty name this returns null rather than an empty list. Otherwise it copies the
   * values of the table's column map into a new list, in that map's iteration order.
   */
  public List<MetaColumn> tableColumns(String tableName) {
    if (StrUtil.isEmpty(tableName)) {
      return null;
    }
    Collection<MetaColumn> columns = metaDataManager.getMetaTable(tableName).getColumns().values();
    return CollUtil.newArrayList(columns);
  }

  /**
   * The two sorts rely on the second one being stable, so name order survives within each group.
   * For example, columns name, id (primary key) and age become age, id, name after the first sort
   * and id, age, name after the second.
   */
  public List<MetaColumn> tableColumnsSorted(String tableName) {
    List<MetaColumn> list = tableColumns(tableName);
    if (CollUtil.isEmpty(list)) {
      return list;
    }
    //根据字段名称排序
    list = CollUtil.sort(list, Comparator.comparing(MetaColumn::getName));
    // 把主键放前面
    list = CollUtil.sort(list, (o1, o2) -> {
      return Boolean.compare(o2.isPk(), o1.isPk());
    });

    return list;
  }

  public JsonResult genCode(GenModal genModal) {
    // The table and columns must be set before GenConfig is built from the bean.
    genModal.setTable(metaDataManager.getMetaTable(genModal.getTableName()));
    genModal.setColumns(tableColumnsSorted(genModal.getTableName()));
    GenConfig config = new GenConfig(genModal);
    JsonResult validateResult = config.validate();
    if (!validateResult.isSuccess()) {
      return validateResult;
    }
    //获取父级菜单
    BaseMenu menu = genModal.isAddMenu() ? menuService.findById(genModal.getMenuId()) : null;
    // This check runs before config.gen(), so a missing parent menu ends the run before generation
    // starts.
    if (genModal.isAddMenu() && menu == null) {
      return JsonResult.ERROR("所选菜单不存在");
    }
    config.gen();
    if (genModal.isAddMenu()) {
      BaseMenu submenu = new BaseMenu();
      submenu.setPid(menu.getId());
      submenu.setCode(StrUtil.upperFirst(genModal.getEntityName()));
      submenu.setName(genModal.getBizName());
      submenu.setOpenType(OpenType.TAB);
      // For example, bizPackage "sys" and entityName "UserInfo" give "sys/userinfo/index".
      submenu.setUrl((genModal.getBizPackage() + "/" + genModal.getEntityName() + "/index").toLowerCase());
      menuService.saveMenu(submenu);
    }
    return JsonResult.OK("代码成功生成,跟路径:" + genModal.getBasePath());
  }
}
