/*
 * One page of grid rows plus the overall total. It is built from a Spring Data page, from a whole
 * list, or from a list sliced in memory by page number and size.
 */
package com.callevex.carbon.web.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.springframework.data.domain.Page;

/**
 * 表格的一页数据,JSON为 {total, rows}
 */
@Getter
public class GridPage<T> {

    /**
     * 总条数
     */
    private long total;

    /**
     * 当前页数据
     */
    private List<T> rows;

    private GridPage(long total, List<T> rows) {
        this.total = total;
        this.rows = rows;
    }

    public static <T> GridPage<T> of(Page<T> page) {
        return new GridPage<>(page.getTotalElements(), page.getContent());
    }

    /**
     * 全部数据作为一页
     */
    public static <T> GridPage<T> of(List list) {
        return new GridPage<>(list.size(), list);
    }

    /**
     * 在内存中分页,页码从1开始
     */
    public static <T> GridPage<T> of(List list, int page, int rows) {
        // Page numbers below 1 count as 1, and both ends are capped at the list size. For example,
        // 45 items with page 3 and 20 rows gives from 40 and to 45, while page 5 gives an empty
        // page with total 45.
        int from = Math.min(Math.max(page - 1, 0) * rows, list.size());
        int to = Math.min(from + rows, list.size());
        return new GridPage<>(list.size(), new ArrayList<T>(list.subList(from, to)));
    }

    public static <T> GridPage<T> of(List list, GridPageRequest pageRequest) {
        return of(list, pageRequest.getPage(), pageRequest.getRows());
    }

    public static <T> GridPage<T> empty() {
        return new GridPage<>(0, Collections.emptyList());
    }
}
