package com.callevex.carbon.web.model;

import cn.hutool.core.util.StrUtil;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 表格分页请求,从请求参数绑定
 */
@Getter
@Setter
public class GridPageRequest {

    /**
     * 页码,从1开始
     */
    private int page = 1;

    /**
     * 每页条数
     */
    private int rows = 20;

    /**
     * 排序属性
     */
    private String sort;

    /**
     * 排序方向 asc/desc
     */
    private String order;

    public Pageable pageable() {
        // No sort property means unsorted. An order other than asc or desc falls back to
        // ascending. Page 1 becomes Spring's zero-based page 0.
        Sort pageSort = StrUtil.isEmpty(sort) ? Sort.unsorted()
                : Sort.by(Sort.Direction.fromOptionalString(order).orElse(Sort.Direction.ASC), sort);
        return PageRequest.of(Math.max(page - 1, 0), rows, pageSort);
    }
}
