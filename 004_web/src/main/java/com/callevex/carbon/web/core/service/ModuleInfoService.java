/*
 * Writes user-edited module parameters back to the stored parameter rows and then reloads the
 * module manager's parameters.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.core.dao.BaseParamDao;
import com.callevex.carbon.web.core.entity.BaseParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块信息服务接口实现类
 **/
@Service
public class ModuleInfoService extends BaseService{
    @Autowired
    AppModuleManager moduleManager;
    @Autowired
    BaseParamDao paramDao;

    /**
     * A key counts only if the module manager knows it and a stored row has that code. The row is
     * saved only if its string value changed: stored 10 with submitted 10 is skipped, while
     * submitted 20 is updated. Other keys are ignored, and the result is always OK.
     */
    public JsonResult saveParams(Map<String, Object> params) {
        List<BaseParam> dbparams=paramDao.findAll();
        List<BaseParam> updateList=new ArrayList<>();
        for (String key : params.keySet()) {
            String value=params.get(key).toString();
            if(moduleManager.hasParam(key)){
                BaseParam exist=CollUtil.findOne(dbparams,item->item.getCode().equals(key));
                if(exist!=null){
                    if(!StrUtil.equals(exist.getValue(),value)){
                        exist.setValue(value);
                        updateList.add(exist);
                    }
                }
            }
        }
        // Parameters are reloaded only when at least one row was written.
        if(updateList.size()>0){
            paramDao.saveAll(updateList);
            moduleManager.loadModuleParams();
        }
        return JsonResult.OK("参数更改已保存,部分更改可能需要重启之后生效");
    }
}
