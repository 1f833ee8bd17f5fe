/*
 * Base class of the services. It gives them bean validation that turns constraint violations into
 * a JsonResult.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.collection.CollUtil;

import com.callevex.carbon.common.model.JsonResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.HibernateValidator;
import org.springframework.stereotype.Service;

/**
 * service基类
 */
@Service
public class BaseService {
    /**
     * With failFast(false), validation collects every violated constraint instead of stopping at
     * the first, so all messages are reported together.
     */
    private final static Validator validator= Validation.byProvider(HibernateValidator.class)
            .configure().failFast(false)
            .buildValidatorFactory().getValidator();


    /**
     * Returns OK when nothing is violated. Otherwise it returns an error whose message joins the
     * violation messages with commas in set iteration order: two violations give "msgA,msgB".
     */
    public <T> JsonResult validateBean(T bean, Class<?>... groups){
        //验证对象
        Set<ConstraintViolation<T>> violationSet=validator.validate(bean,groups);
        if(CollUtil.isEmpty(violationSet)){
            return JsonResult.OK();
        }else{
            JsonResult result= JsonResult.ERROR();
            List<String> resultlist=new ArrayList<>();
            for (ConstraintViolation<T> violation : violationSet) {
                resultlist.add(violation.getMessage());
            }
            //逗号分隔
            result.setMsg(CollUtil.join(resultlist,","));
            return result;
        }
    }

}
