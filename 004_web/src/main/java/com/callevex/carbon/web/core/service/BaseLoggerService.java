/*
 * Service that replaces the stored logger configuration as a whole.
 */
package com.callevex.carbon.web.core.service;

import com.callevex.carbon.web.core.dao.BaseLoggerDao;
import com.callevex.carbon.web.core.entity.BaseLogger;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Logger配置表
 */
@Service
public class BaseLoggerService extends BaseService {

    @Autowired
    BaseLoggerDao loggerDao;

    //更新日志配置
    @Transactional(rollbackFor = Exception.class)
    public void storeLoggerSetting(List<BaseLogger> loggersList) {
        // Delete-all and save-all share one transaction, so a failed insert rolls back the delete
        // and the old settings remain. An empty list leaves the table empty.
        loggerDao.deleteAll();
        loggerDao.saveAll(loggersList);
    }
}
