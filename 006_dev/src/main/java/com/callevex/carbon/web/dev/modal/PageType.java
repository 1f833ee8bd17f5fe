package com.callevex.carbon.web.dev.modal;

public enum PageType {
  /**
   * 无页面
   */
  NONE,

  /**
   * 树形表单
   */
  TREE_FORM,

  /**
   * 表格
   */
  GRID
}
