/*
 * Spring bean that wraps the given list in a new DataConverter on each call.
 */
package com.callevex.carbon.web.core.service;

import com.callevex.carbon.web.utils.DataConverter;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DataConvertService{
    public <T>DataConverter of(List<T> list){
        return new DataConverter<T>(list);
    }
}
