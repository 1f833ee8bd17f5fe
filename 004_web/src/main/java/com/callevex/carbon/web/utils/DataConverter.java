/*
 * Enriches a list of rows, either maps or plain beans, with display text looked up for chosen
 * fields. Callers register fields through joinDic and joinTable, optionally change the suffix,
 * then call convert. convert loads dictionary items and table lookups through BaseDicService once
 * per distinct source and writes each found text under the field name plus suffix. Map rows are
 * changed in place, while bean rows are replaced by generated subclass instances, so the list must
 * support set.
 */
package com.callevex.carbon.web.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.exception.AppRuntimeException;
import com.callevex.carbon.common.utils.ApplicationContextUtils;
import com.callevex.carbon.web.core.entity.BaseDicItem;
import com.callevex.carbon.web.core.service.BaseDicService;
import com.callevex.carbon.web.model.JoinDic;
import com.callevex.carbon.web.model.JoinTable;
import com.callevex.carbon.web.model.TableDicItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.cglib.beans.BeanGenerator;

@SuppressWarnings("unchecked")
public class DataConverter<T> {
    /**
     * 生成的属性后缀，默认_
     */
    private String suffix = "_";

    /**
     * 数据列表
     */
    private List<T> list;

    /**
     * 待转换的字段和字典映射
     */
    private Map<String, String> joinDicMap = new HashMap<>();

    /**
     * 待转换的字段和表格映射
     */
    private Map<String, JoinTable> joinTableMap = new HashMap<>();

    /**
     * 字典数据暂存
     */
    private Map<String, List<BaseDicItem>> dicDataMap = new HashMap<>();

    /**
     * 表格暂存数据
     */
    private Map<JoinTable, List<TableDicItem>> tableDataMap = new HashMap<>();

    public DataConverter(List<T> list) {
        this.list = list;
    }

    /**
     * 静态方法，获取数据转换实例
     */
    public static <T> DataConverter of(List<T> list) {
        return new DataConverter(list);
    }

    /**
     * 关联字典，字段 对应 字典(无法关联list类型字段)
     */
    public DataConverter joinDic(String propertyName, String dicCode) {
        // A later call for the same property replaces the earlier dictionary code.
        joinDicMap.put(propertyName, dicCode);
        return this;
    }

    public DataConverter joinDic(String propertyName, JoinDic joinDic) {
        joinDicMap.put(propertyName, joinDic.getDicCode());
        return this;
    }

    /**
     * 关联表格
     */
    public DataConverter joinTable(String propertyName, String tableName, String valueColumn, String textColumn, String filter) {
        joinTableMap.put(propertyName, JoinTable.of(tableName, valueColumn, textColumn, filter));
        return this;
    }

    public DataConverter joinTable(String propertyName, JoinTable joinTable) {
        joinTableMap.put(propertyName, joinTable);
        return this;
    }

    /**
     * 转换
     */
    public List<T> convert() {
        // Looked up from the Spring context on every call, so convert only works once that context
        // is available.
        BaseDicService dicService = ApplicationContextUtils.getBean(BaseDicService.class);

        // 准备字典数据
        for (String dicCode : CollUtil.distinct(joinDicMap.values())) {
            // Distinct codes mean one query per dictionary even when several fields share it;
            // these are fetched again on every convert call.
            dicDataMap.put(dicCode, dicService.dicItemList(dicCode));
        }

        // 准备表格数据
        for (JoinTable joinTable : CollUtil.distinct(joinTableMap.values())) {
            // Kept per JoinTable, so joins on one table with other columns or filters each get
            // their own items.
            if (!tableDataMap.containsKey(joinTable)) {
                // Entries stay in tableDataMap between calls, so a repeated convert reuses the
                // table items from the first call instead of querying again.
                tableDataMap.put(joinTable, dicService.tableAsDic(joinTable));
            }
        }

        // The lookups above have already run, so a null or empty list still costs the queries
        // before it is returned as given.
        if (CollUtil.isEmpty(list)) {
            return list;
        }

        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            if (t instanceof Map) {
                Map map = (Map) t;

                // 字典关联
                for (String field : joinDicMap.keySet()) {
                    // A key absent from the row gets no suffixed entry, while a key present with
                    // null gets one holding null.
                    if (map.containsKey(field)) {
                        Object raw = map.get(field);
                        // Stringified so that an Integer 1 matches a dictionary value "1".
                        Object value = raw == null ? null : raw.toString();
                        String dicCode = joinDicMap.get(field);
                        Object text = getDicText(dicCode, value);
                        // With field status and the default suffix, the text lands under status_;
                        // when a field is joined both ways, the table loop runs later and its text
                        // wins.
                        map.put(field + this.suffix, text);
                    }
                }

                // 表格数据关联
                for (String field : joinTableMap.keySet()) {
                    if (map.containsKey(field)) {
                        Object raw = map.get(field);
                        Object value = raw == null ? null : raw.toString();
                        JoinTable joinTable = joinTableMap.get(field);
                        Object text = getTableText(joinTable, value);
                        map.put(field + this.suffix, text);
                    }
                }

                list.set(i, (T) map);
            } else if (t instanceof Iterable) { // 暂不支持嵌套
                // Raised for any Iterable element that is not a Map; rows before it keep their
                // changes.
                throw new AppRuntimeException("\u4e0d\u652f\u6301\u5d4c\u5957\u96c6\u5408\u7c7b\u7684\u8f6c\u6362");
            } else if (ClassUtil.isNormalClass(t.getClass())) {
                Map<String, Object> addProperties = new HashMap<>();

                // 字典关联
                for (String field : joinDicMap.keySet()) {
                    // Unlike map rows, every configured field gets a suffixed property here, even
                    // when its value is null.
                    Object value = ReflectUtil.getFieldValue(t, field);
                    String dicCode = joinDicMap.get(field);
                    Object text = getDicText(dicCode, value);
                    addProperties.put(field + this.suffix, text);
                }

                // 表格数据关联
                for (String field : joinTableMap.keySet()) {
                    Object value = ReflectUtil.getFieldValue(t, field);
                    JoinTable joinTable = joinTableMap.get(field);
                    Object text = getTableText(joinTable, value);
                    addProperties.put(field + this.suffix, text);
                }

                // 生成新的bean
                T nt = generateBean(t, addProperties);
                // The element is swapped for the generated object, so references held elsewhere
                // still point at the unchanged original.
                list.set(i, nt);
            }
        }

        return list;
    }

    private Object getDicText(String dicCode, Object value) {
        // Null and empty values are returned untouched, as is any value when the dictionary has no
        // items.
        if (ObjectUtil.isEmpty(value)) {
            return value;
        }
        List<BaseDicItem> list = dicDataMap.get(dicCode);
        if (CollUtil.isEmpty(list)) {
            return value;
        }
        for (BaseDicItem item : list) {
            // The first item whose value matches the string form wins; e.g. an item 1→Enabled
            // turns 1 into Enabled, while 3 with no match stays 3.
            if (StrUtil.equals(item.getValue(), value.toString())) {
                return item.getText();
            }
        }
        return value;
    }

    private Object getTableText(JoinTable joinTable, Object value) {
        if (ObjectUtil.isEmpty(value)) {
            return value;
        }
        List<TableDicItem> list = tableDataMap.get(joinTable);
        if (CollUtil.isEmpty(list)) {
            return value;
        }
        for (TableDicItem item : list) {
            // Table values may be non-strings, so both sides are compared as strings, and the
            // first match wins as in getDicText.
            if (StrUtil.equals(item.getValue().toString(), value.toString())) {
                return item.getText();
            }
        }
        return value;
    }

    //得到新的bean对象
    private T generateBean(T t, Map<String, Object> addPropertyValuesMap) {
        if (MapUtil.isEmpty(addPropertyValuesMap)) {
            return t;
        }
        BeanGenerator generator = new BeanGenerator();
        // Subclassing keeps the generated object assignable to the element's class, which cglib
        // can only do for a non-final class.
        generator.setSuperclass(t.getClass());
        // Defines the class through the element class's lookup, which JDK 17 allows without opening java.lang.
        generator.setContextClass(t.getClass());
        //设置即将新增的属性名称和类型
        for (String fieldName : addPropertyValuesMap.keySet()) {
            Object propertyValue = addPropertyValuesMap.get(fieldName);
            // Each new property takes the runtime class of its value, e.g. String for found text;
            // a null value is typed Object.
            generator.addProperty(fieldName, propertyValue == null ? Object.class : propertyValue.getClass());
        }
        //设置了新的类结构以后创建一个对象（里边包含了新增的属性）
        Object target = generator.create();
        //使用BeanWrapper对类的属性进行赋值(cglib的BeanMap在JDK 17下无法为继承了其他包属性的类生成)
        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(target);
        //复制原有对象中的属性
        BeanUtils.copyProperties(t, target);
        //为新增的属性赋值
        for (String fieldName : addPropertyValuesMap.keySet()) {
            beanWrapper.setPropertyValue(fieldName, addPropertyValuesMap.get(fieldName));
        }
        return (T) target;
    }


    public String getSuffix() {
        return suffix;
    }

    /**
     * Must be set before convert; a null suffix would produce names like statusnull through string
     * concatenation.
     */
    public DataConverter setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }
}
