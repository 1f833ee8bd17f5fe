/*
 * Service for dictionaries and their items. It covers paging, saving with trimming and duplicate
 * checks, ordering, deleting, and reading items through the `dic` cache. Any write to items, and
 * `removeByCode`, clears every `dic` cache entry so that the cached `dicItemList` results are
 * refreshed. Built-in (embedded) dictionaries are protected: a save only updates their name and
 * description, and their items cannot be deleted. `tableAsDic` also lets any table act as a
 * dictionary by naming its value and text columns.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.dao.BaseDicDao;
import com.callevex.carbon.web.core.dao.BaseDicItemDao;
import com.callevex.carbon.web.core.entity.BaseDic;
import com.callevex.carbon.web.core.entity.BaseDicItem;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;
import com.callevex.carbon.web.model.JoinTable;
import com.callevex.carbon.web.model.TableDicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * 功能字典处理
 */
@Service
public class BaseDicService extends BaseService {

    @Autowired
    BaseDicDao dicDao;

    @Autowired
    BaseDicItemDao dicItemDao;

    /**
     * The search text is passed straight to the DAO query, and the Spring `Page` it returns is
     * wrapped as a `GridPage`.
     */
    public GridPage<BaseDic> pageDic(GridPageRequest pageRequest, String search) {
        return GridPage.of(dicDao.pageDic(pageRequest.pageable(), search));
    }

    public List<BaseDic> searchDic(String search) {
        return dicDao.searchDic(search);
    }

    /**
     * A null or empty code returns an empty page without querying, since items are always selected
     * by dictionary code.
     */
    public GridPage<BaseDicItem> pageDicByCode(GridPageRequest pageRequest, String code) {
        if (StrUtil.isEmpty(code)) {
            return GridPage.empty();
        }
        return GridPage.of(dicItemDao.pageDicItem(pageRequest.pageable(), code, null));
    }

    /**
     * `Optional.get` throws `NoSuchElementException` when the id does not exist.
     */
    public BaseDic findById(Long id) {
        return dicDao.findById(id).get();
    }

    @Transactional(rollbackOn = Exception.class)
    public JsonResult save(BaseDic dic) {
        // Code and name are trimmed before validation, so the duplicate-code check compares
        // trimmed values. For example, " sex " and "sex" are treated as the same code.
        dic.setCode(StrUtil.trim(dic.getCode()));
        dic.setName(StrUtil.trim(dic.getName()));
        // The save lambda runs only when `validateDic` returns a passing result. Otherwise that
        // error result is returned.
        return validateDic(dic).trueThen(() -> {
            // For an existing built-in dictionary, only name and description are copied onto the
            // stored row, so code and other fields cannot be changed. New or non-embedded
            // dictionaries are saved as given.
            if (dic.getId() != null && dic.isEmbed()) {
                BaseDic exist = dicDao.findById(dic.getId()).orElse(null);
                if (exist != null) {
                    exist.setName(dic.getName())
                            .setDescription(dic.getDescription());
                    dicDao.save(exist);
                    return JsonResult.OK(exist);
                }
                return JsonResult.ERROR("内置字典项不存在");
            }
            dicDao.save(dic);
            return JsonResult.OK(dic);
        });
    }

    /**
     * Every entry in the `dic` cache is evicted, because the edited item may belong to any cached
     * dictionary code.
     */
    @Transactional(rollbackOn = Exception.class)
    @CacheEvict(value = "dic", allEntries = true)
    public JsonResult saveDicItem(BaseDicItem dicItem) {
        dicItem.setCode(StrUtil.trim(dicItem.getCode()));
        dicItem.setText(StrUtil.trim(dicItem.getText()));
        dicItem.setValue(StrUtil.trim(dicItem.getValue()));
        // When no key is supplied, it is built from the trimmed code and value. For example, code
        // "sex" and value "1" give "sex.1".
        if (StrUtil.isEmpty(dicItem.getDicKey())) {
            dicItem.setDicKey(dicItem.getCode() + "." + dicItem.getValue());
        }
        return validateDicItem(dicItem).trueThen(() -> {
            dicItemDao.save(dicItem);
            return JsonResult.OK(dicItem);
        });

    }

    /**
     * The dictionary and all its items are removed in one transaction. The whole item cache is
     * then cleared.
     */
    @Transactional(rollbackOn = Exception.class)
    @CacheEvict(value = "dic", allEntries = true)
    public void removeByCode(String code) {
        dicDao.removeByCode(code);
        dicItemDao.removeByCode(code);
    }

    /**
     * The item's dictionary is found through the item's code. Items of an embedded dictionary are
     * refused; all others are logically deleted.
     */
    @Transactional(rollbackOn = Exception.class)
    @CacheEvict(value = "dic", allEntries = true)
    public JsonResult deleteById(Long id) {
        BaseDicItem dicItem = dicItemDao.findById(id).orElse(null);
        if (dicItem == null) {
            return JsonResult.ERROR("字典项不存在");
        }
        BaseDic dic = dicDao.findByCode(dicItem.getCode());
        if (dic.isEmbed()) {
            return JsonResult.ERROR("内置字典项不可删除");
        }
        dicItemDao.logicDelete(id);
        return JsonResult.OK();
    }

    /**
     * Bean validation runs first. Only if it passes does the DAO count rows sharing the code, and
     * any count above zero fails.
     */
    public JsonResult validateDic(BaseDic dic) {
        // 校验字典编码的重复
        return validateBean(dic)
                .trueThen(() ->
                        dicDao.checkRepeat(dic.getId(), dic.getCode()) > 0 ?
                                JsonResult.ERROR("字典编码重复") : JsonResult.OK()
                );
    }

    /**
     * Values must be unique within one dictionary code, so the same value may appear under
     * different codes.
     */
    public JsonResult validateDicItem(BaseDicItem dicItem) {
        // 校验同一字典下字典值的重复
        return validateBean(dicItem)
                .trueThen(() ->
                        dicItemDao.checkRepeat(dicItem.getId(), dicItem.getCode(), dicItem.getValue()) > 0 ?
                                JsonResult.ERROR("字典值重复") : JsonResult.OK()
                );
    }

    /**
     * 拖拽改变字典项的顺序
     *
     * @param ids
     * @return
     */
    @Transactional(rollbackOn = Exception.class)
    @CacheEvict(value = "dic", allEntries = true)
    public JsonResult updateOrder(List<Long> ids) {
        // The ids arrive in their new display order. Each found item gets the next counter value
        // as a string, and missing ids are skipped without leaving a gap. For example, ids [5, 9,
        // 7] with 9 missing give 5 → "0" and 7 → "1".
        List<BaseDicItem> updatelist = new ArrayList<>();
        int order = 0;
        for (Long id : ids) {
            Optional<BaseDicItem> opt = dicItemDao.findById(id);
            if (opt.isPresent()) {
                opt.get().setOrderNo(String.valueOf(order));
                order++;
                updatelist.add(opt.get());
            }
        }
        // This skips the DAO call when none of the ids matched an item.
        if (CollUtil.isNotEmpty(updatelist)) {
            dicItemDao.saveAll(updatelist);
        }
        return JsonResult.OK();
    }

    /**
     * 获取字典项的所有配置
     *
     * @return
     */
    @Cacheable(value = "dic", key = "#dicCode")
    public List<BaseDicItem> dicItemList(String dicCode) {
        // The result is cached per dictionary code and stays cached until an item write or
        // `removeByCode` evicts all entries.
        return dicItemDao.listByCode(dicCode);
    }

    /**
     * 获取字典的所有配置
     *
     * @return
     */
    public List<BaseDic> dicList() {
        return dicDao.listAll();
    }

    /**
     * The table name, value column, text column and filter go to the DAO, which returns value and
     * text pairs read from that table.
     */
    public List<TableDicItem> tableAsDic(String tableName, String valueColumn, String textColumn, String filter) {
        return dicItemDao.tableAsDic(tableName, valueColumn, textColumn, filter);
    }

    /**
     * This overload unpacks a `JoinTable` description into the four arguments of the method above.
     */
    public List<TableDicItem> tableAsDic(JoinTable joinTable) {
        return dicItemDao.tableAsDic(joinTable.getTableName(), joinTable.getValueColumn(),
                joinTable.getTextColumn(), joinTable.getFilter());
    }

}
