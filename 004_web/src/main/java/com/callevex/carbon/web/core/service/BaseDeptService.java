/*
 * Service that wraps the department DAO for saving, fetching and deleting records, either
 * physically or logically. It also builds a department tree for one organisation from a filtered
 * flat list.
 */
package com.callevex.carbon.web.core.service;

import com.callevex.carbon.common.utils.TreeBuilder;
import com.callevex.carbon.web.core.dao.BaseDeptDao;
import com.callevex.carbon.web.core.entity.BaseDept;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseDeptService extends BaseService {
    @Autowired
    BaseDeptDao basedeptDao;

    @Transactional(rollbackOn = Exception.class)
    public BaseDept save(BaseDept entity) {
        basedeptDao.save(entity);
        return entity;
    }

    /**
     * `Optional.get` throws `NoSuchElementException` when no department has this id.
     */
    public BaseDept get(Long id) {
        return basedeptDao.findById(id).get();
    }

    /**
     * This removes the row physically, unlike `logicDelete`, which leaves the row for the DAO to
     * flag.
     */
    @Transactional(rollbackOn = Exception.class)
    public void delete(Long id) {
        basedeptDao.deleteById(id);
    }

    @Transactional(rollbackOn = Exception.class)
    public void logicDelete(Long id) {
        basedeptDao.logicDelete(id);
    }

    /**
     * The DAO returns a flat list filtered by organisation id and search text, and `TreeBuilder`
     * nests it into parent and child nodes.
     */
    public List<BaseDept> tree(Long orgid, String search) {
        return TreeBuilder.buildTree(basedeptDao.listAll(orgid, search));
    }
}
