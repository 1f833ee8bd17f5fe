/*
 * Service that pages job execution logs by job id, status and search text, saves new log rows, and
 * looks a log up by id.
 */
package com.callevex.carbon.web.core.service;

import com.callevex.carbon.web.core.dao.BaseJobLogDao;
import com.callevex.carbon.web.core.entity.BaseJobLog;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseJobLogService extends BaseService {

    @Autowired
    BaseJobLogDao jobLogDao;

    public GridPage<BaseJobLog> pageJobLog(Long jobid, Integer status, GridPageRequest pageRequest, String search) {
        return GridPage.of(jobLogDao.page(jobid, status, pageRequest.pageable(), search));
    }

    public void save(BaseJobLog entity) {
        jobLogDao.save(entity);
    }

    public BaseJobLog findById(Long id) {
        // `getOne` returns a lazy JPA reference. For a missing id, the failure appears only when a
        // field is first read, as `EntityNotFoundException`.
        return jobLogDao.getOne(id);
    }
}
