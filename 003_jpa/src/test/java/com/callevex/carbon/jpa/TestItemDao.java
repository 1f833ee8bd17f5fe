/*
 * Repository for TestItem whose methods are declared with the Sql annotation. They cover paging
 * with a like-matched name, an explicit in-list query, a modifying rename, a projection into
 * NameTotal and a count.
 */
package com.callevex.carbon.jpa;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface TestItemDao extends CarbonJpaRepository<TestItem, Long> {

    @Sql
    Page<TestItem> page(Pageable pageable, @Like String name);

    @Sql(" from TestItem t where t.name in ?1 order by t.name")
    List<TestItem> findByNames(List<String> names);

    @Sql(modify = true)
    void rename(String from, String to);

    @Sql
    List<NameTotal> totals();

    @Sql
    long countAbove(Integer amount);
}
