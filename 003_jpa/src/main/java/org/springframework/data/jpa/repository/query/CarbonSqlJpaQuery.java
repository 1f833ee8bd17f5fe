/*
 * Runs repository methods annotated with @Sql in one of two ways. When the annotation has an
 * inline value, every query call goes to a SimpleJpaQuery built from that text. Otherwise render
 * collects the method arguments into a name map and takes the template from SqlResourceManager by
 * key, or from an @SqlTemplate argument. The template is rendered with one shared Beetl
 * GroupTemplate and runs as native SQL, wrapped for sorting or counting. Its named parameters are
 * bound from the same map, and paging is applied as first result and max results.
 */
package org.springframework.data.jpa.repository.query;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.utils.ApplicationContextUtils;
import com.callevex.carbon.jpa.exception.AppJpaRuntimeException;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.jpa.repository.anno.SqlParams;
import com.callevex.carbon.jpa.repository.anno.SqlTemplate;
import com.callevex.carbon.jpa.sql.SqlResource;
import com.callevex.carbon.jpa.sql.SqlResourceManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.StringTemplateResourceLoader;
import org.beetl.core.ReThrowConsoleErrorHandler;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.ResultTransformer;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.query.QueryMethodEvaluationContextProvider;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 执行@Sql标注的查询方法
 * <ul>
 * <li>@Sql有value: value是JPQL/HQL,按@Query的方式绑定参数</li>
 * <li>@Sql无value: 从SqlResourceManager按key(或 实体类名.方法名)取SQL,作为Beetl模板用方法参数渲染,
 * 结果是原生SQL,其中的:name参数由同名的方法参数绑定</li>
 * </ul>
 */
public class CarbonSqlJpaQuery extends AbstractJpaQuery {

    /**
     * Shared by all instances; with StringTemplateResourceLoader, the text passed to getTemplate
     * is the template itself.
     */
    private static final GroupTemplate SQL_TEMPLATE = createGroupTemplate();

    /**
     * After conversion, sort columns must match this pattern, so only names of letters, digits and
     * underscores that do not start with a digit reach the ORDER BY text.
     */
    private static final String IDENTIFIER = "^[A-Za-z_][A-Za-z0-9_]*$";

    private final Method method;

    private final Sql sql;

    private final String sqlKey;

    /**
     * @Sql有value时,由Spring Data的JPQL查询执行
     */
    private final AbstractJpaQuery jpqlQuery;

    /**
     * 查询结果的元素类型
     */
    private final Class<?> resultType;

    public CarbonSqlJpaQuery(JpaQueryMethod queryMethod, EntityManager em, SpelExpressionParser parser, Method method) {
        super(queryMethod, em);
        this.method = method;
        this.sql = method.getAnnotation(Sql.class);
        // The default key is the entity's full class name, a dot and the method name, for example
        // com.callevex.carbon.jpa.TestItem.page, matching namespace.id in the XML files.
        this.sqlKey = StrUtil.isEmpty(sql.key())
                ? queryMethod.getEntityInformation().getJavaType().getName() + "." + method.getName() : sql.key();
        this.jpqlQuery = StrUtil.isEmpty(sql.value()) ? null
                : new SimpleJpaQuery(queryMethod, em, sql.value(), null, QueryMethodEvaluationContextProvider.DEFAULT, parser);
        // Element type rather than the declared return type; for Page<TestItem> or List<TestItem>
        // it is TestItem.
        this.resultType = queryMethod.getReturnedObjectType();
    }

    @Override
    protected JpaQueryExecution getExecution() {
        // Modifying SQL runs as an update through ModifyingExecution instead of the execution
        // chosen from the return type.
        if (sql.modify()) {
            return new JpaQueryExecution.ModifyingExecution(getQueryMethod(), getEntityManager());
        }
        return super.getExecution();
    }

    @Override
    protected Query doCreateQuery(JpaParametersParameterAccessor accessor) {
        if (jpqlQuery != null) {
            return jpqlQuery.doCreateQuery(accessor);
        }
        Map<String, Object> params = new HashMap<>();
        String sqlText = render(accessor, params);
        Pageable pageable = accessor.getPageable();
        // Sorting wraps the rendered SQL in a subquery and orders on its alias t, so the template
        // needs no ORDER BY; a descending sort on amount gives select * from (...) t order by
        // amount desc.
        if (pageable.getSort().isSorted()) {
            sqlText = "select * from (" + sqlText + ") t order by " + orderBy(pageable.getSort());
        }
        Query query = createNativeQuery(sqlText);
        bind(query, params);
        // With PageRequest.of(0, 2), the first result is 0 and at most 2 rows come back.
        if (pageable.isPaged()) {
            query.setFirstResult((int) pageable.getOffset());
            query.setMaxResults(pageable.getPageSize());
        }
        return query;
    }

    @Override
    protected Query doCreateCountQuery(JpaParametersParameterAccessor accessor) {
        if (jpqlQuery != null) {
            return jpqlQuery.doCreateCountQuery(accessor);
        }
        Map<String, Object> params = new HashMap<>();
        String sqlText = render(accessor, params);
        // Counts over the rendered SQL without the sort wrapper or paging; the template is
        // rendered again into a fresh map, so it binds the same parameters as the data query.
        Query query = getEntityManager().createNativeQuery("select count(1) from (" + sqlText + ") t");
        bind(query, params);
        return query;
    }

    /**
     * 收集方法参数并渲染SQL模板
     */
    private String render(JpaParametersParameterAccessor accessor, Map<String, Object> params) {
        // values[i] is read against the i-th declared parameter, so both arrays follow the
        // method's declaration order.
        Object[] values = accessor.getValues();
        Parameter[] parameters = method.getParameters();
        String templateText = null;
        for (int i = 0; i < parameters.length; i++) {
            Object value = values[i];
            Parameter parameter = parameters[i];
            // Paging and sort arguments stay out of the template and bind map; doCreateQuery reads
            // them from the accessor instead.
            if (value instanceof Pageable || value instanceof Sort) {
                continue;
            }
            if (parameter.isAnnotationPresent(SqlTemplate.class)) {
                // The @SqlTemplate argument is used only when sqlFormParams is set; otherwise the
                // stored resource below replaces it.
                templateText = (String) value;
            } else if (parameter.isAnnotationPresent(SqlParams.class)) {
                // Map entries or a bean's properties are merged into params, and a later argument
                // with the same name overwrites an earlier one; a null argument adds nothing.
                if (value instanceof Map) {
                    params.putAll((Map<String, Object>) value);
                } else if (value != null) {
                    params.putAll(BeanUtil.beanToMap(value));
                }
            } else {
                Like like = parameter.getAnnotation(Like.class);
                // parameter.getName() gives the source name only when the code is compiled with
                // -parameters; otherwise the names are arg0, arg1 and so on.
                params.put(parameter.getName(), like == null ? value : like(value, like));
            }
        }
        if (!sql.sqlFormParams()) {
            // The lookup runs on every call, so in dev mode a changed file takes effect on the
            // next query.
            SqlResource resource = ApplicationContextUtils.getBean(SqlResourceManager.class).getSqlResource(sqlKey);
            if (resource == null) {
                throw new AppJpaRuntimeException("SQL资源不存在:" + sqlKey);
            }
            templateText = resource.getContent();
        }
        // The same map serves as Beetl variables here and as bind values later, so one name can
        // drive template logic and fill a :name parameter.
        Template template = SQL_TEMPLATE.getTemplate(templateText);
        template.binding(params);
        // Template errors are rethrown by the handler set in createGroupTemplate, not only
        // printed.
        return template.render();
    }

    /**
     * 非空字符串两端按注解加上%,null或空串为null
     */
    private Object like(Object value, Like like) {
        // With both flags set, "ap" becomes "%ap%"; an empty string becomes null, so a template
        // can test the value for null and drop the condition.
        if (value == null || StrUtil.isEmpty(value.toString())) {
            return null;
        }
        return (like.pfix() ? "%" : "") + value + (like.sfix() ? "%" : "");
    }

    private String orderBy(Sort sort) {
        List<String> orders = new ArrayList<>();
        for (Sort.Order order : sort) {
            // Property names are converted to underscore case, for example createTime becomes
            // create_time, before the pattern check.
            String column = StrUtil.toUnderlineCase(order.getProperty());
            // A property such as "amount desc" or "a;b" fails the check and throws instead of
            // reaching the SQL text.
            if (!ReUtil.isMatch(IDENTIFIER, column)) {
                throw new AppJpaRuntimeException("非法的排序字段:" + order.getProperty());
            }
            orders.add(column + (order.isAscending() ? " asc" : " desc"));
        }
        return String.join(",", orders);
    }

    private Query createNativeQuery(String sqlText) {
        // Entities are mapped by the JPA provider, other non-simple types go through
        // BeanResultTransformer, and simple types such as Long or Integer keep the raw column
        // values.
        if (getMetamodel().isJpaManaged(resultType)) {
            return getEntityManager().createNativeQuery(sqlText, resultType);
        }
        Query query = getEntityManager().createNativeQuery(sqlText);
        if (!BeanUtils.isSimpleProperty(resultType)) {
            // unwrap ties this path to Hibernate, because setResultTransformer is a Hibernate
            // NativeQuery method.
            query.unwrap(NativeQuery.class).setResultTransformer(new BeanResultTransformer(resultType));
        }
        return query;
    }

    /**
     * 只绑定SQL中出现的参数
     */
    private void bind(Query query, Map<String, Object> params) {
        // Each named parameter found in the SQL takes the map value of the same name, or null when
        // the map lacks it; map entries the SQL does not use are skipped, since JPA rejects
        // setting a name the query does not declare.
        query.getParameters().forEach(p -> query.setParameter(p.getName(), params.get(p.getName())));
    }

    private static GroupTemplate createGroupTemplate() {
        try {
            GroupTemplate groupTemplate = new GroupTemplate(new StringTemplateResourceLoader(), Configuration.defaultConfiguration());
            groupTemplate.setErrorHandler(new ReThrowConsoleErrorHandler());
            return groupTemplate;
        } catch (IOException e) {
            // Thrown from the static initializer, so a failure here surfaces as
            // ExceptionInInitializerError and the class cannot be used.
            throw new AppJpaRuntimeException(e);
        }
    }

    /**
     * 把一行结果按别名(忽略大小写)填入非实体的Bean
     */
    private static class BeanResultTransformer implements ResultTransformer {

        private final Class<?> beanClass;

        BeanResultTransformer(Class<?> beanClass) {
            this.beanClass = beanClass;
        }

        @Override
        public Object transformTuple(Object[] tuple, String[] aliases) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < aliases.length; i++) {
                row.put(aliases[i], tuple[i]);
            }
            return BeanUtil.toBeanIgnoreCase(row, beanClass, true);
        }

        @Override
        public List transformList(List collection) {
            return collection;
        }
    }
}
