/*
 * Thin transactional layer over the org DAO for saving, reading, deleting and listing
 * organisations as a tree.
 */
package com.callevex.carbon.web.core.service;

import com.callevex.carbon.common.utils.TreeBuilder;
import com.callevex.carbon.web.core.dao.BaseOrgDao;
import com.callevex.carbon.web.core.entity.BaseOrg;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 系统组织接口实现类
 **/
@Service
public class BaseOrgService extends BaseService{
    @Autowired
    BaseOrgDao baseorgDao;

    @Transactional(rollbackOn = Exception.class)
    public BaseOrg save(BaseOrg entity){
        baseorgDao.save(entity);
        return entity;
    }

    /**
     * Throws NoSuchElementException when no org has this id.
     */
    public BaseOrg get(Long id){
        return baseorgDao.findById(id).get();
    }

    @Transactional(rollbackOn = Exception.class)
    public void delete(Long id){
        baseorgDao.deleteById(id);
    }

    /**
     * Delegates to the DAO's logicDelete, unlike delete, which calls deleteById.
     */
    @Transactional(rollbackOn = Exception.class)
    public void logicDelete(Long id){
        baseorgDao.logicDelete(id);
    }

    /**
     * The DAO filters by the search text, and the flat result is then nested into trees.
     */
    public List<BaseOrg> tree(String search){
        return TreeBuilder.buildTree(baseorgDao.listAll(search));
    }
}
