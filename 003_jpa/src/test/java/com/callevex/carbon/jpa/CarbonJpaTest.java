/*
 * Integration tests that run in a Spring Boot context, each inside a transaction, against the
 * TestItem and TestFlagItem repositories. Before each test, setUp saves four items, two of them
 * named apple. The tests cover resource SQL with like and paging, inline JPQL, a modifying update,
 * bean and scalar results, logical delete, duplicate checks, AppId generation and parsing, and
 * table metadata with SQL resource loading.
 */
package com.callevex.carbon.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ReUtil;

import com.callevex.carbon.jpa.id.AppId;
import com.callevex.carbon.jpa.meta.MetaDataManager;
import com.callevex.carbon.jpa.meta.modal.MetaTable;
import com.callevex.carbon.jpa.sql.SqlResourceManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@Transactional
class CarbonJpaTest {

    @Autowired
    TestItemDao dao;

    @Autowired
    TestFlagItemDao flagDao;

    @Autowired
    MetaDataManager metaDataManager;

    @Autowired
    SqlResourceManager sqlResourceManager;

    TestItem apple;

    @BeforeEach
    void setUp() {
        // apple is kept for its generated id, which later tests use.
        apple = dao.save(new TestItem("apple", 5));
        dao.saveAll(Arrays.asList(new TestItem("apricot", 7), new TestItem("banana", 9), new TestItem("apple", 1)));
    }

    @Test
    void resourceSqlWithLikeAndPageable() {
        // "ap" matches apple, apricot and the second apple, so the total is 3; sorted by amount
        // descending, page 0 of size 2 holds 7, then 5.
        Page<TestItem> page = dao.page(PageRequest.of(0, 2, Sort.by(Sort.Direction.DESC, "amount")), "ap");
        assertEquals(3, page.getTotalElements());
        assertEquals(Arrays.asList(7, 5), page.getContent().stream().map(TestItem::getAmount).collect(Collectors.toList()));
        // A null filter lists all four rows.
        assertEquals(4, dao.page(PageRequest.of(0, 10), null).getTotalElements());
    }

    @Test
    void inlineJpqlWithListParameter() {
        List<TestItem> items = dao.findByNames(Arrays.asList("banana", "apricot"));
        // Results come back in name order, not in argument order.
        assertEquals(Arrays.asList("apricot", "banana"), items.stream().map(TestItem::getName).collect(Collectors.toList()));
    }

    @Test
    void modifyingUpdateBeanAndScalarResults() {
        dao.rename("apple", "pear");
        // Both apple rows were renamed, so two pear rows are found.
        assertEquals(2, dao.findByNames(Arrays.asList("pear")).size());

        List<NameTotal> totals = dao.totals();
        NameTotal pear = totals.stream().filter(t -> "pear".equals(t.getName())).findFirst().get();
        // The pear total is 5 + 1 = 6, and countAbove(5) counts the rows with 7 and 9.
        assertEquals(6L, pear.getTotal());
        assertEquals(2L, dao.countAbove(5));
    }

    @Test
    void logicDeleteKeepsTheRowMarked() {
        dao.logicDelete(apple.getId());
        dao.flush();
        // The row still exists with deleted set to 1, while the page query no longer counts it,
        // leaving 3.
        assertEquals(1, dao.findById(apple.getId()).get().getDeleted());
        assertEquals(3, dao.page(PageRequest.of(0, 10), null).getTotalElements());

        TestFlagItem flagged = flagDao.save(new TestFlagItem());
        flagDao.logicDelete(flagged.getId());
        // The second entity type stores its deleted value as a Long and also gets 1.
        assertEquals(1L, flagDao.findById(flagged.getId()).get().getDeleted());
    }

    @Test
    void hasRepeatIgnoresTheRowItself() {
        // Example matching skips null properties, so this probe matches on name alone.
        TestItem probe = new TestItem("banana", null);
        probe.setDeleted(null);
        assertTrue(dao.hasRepeat(Example.of(probe)));

        TestItem self = new TestItem("apple", 5);
        self.setId(apple.getId());
        self.setDeleted(null);
        // Same id and fields match only the row itself, which hasRepeat ignores; once amount is
        // dropped, the other apple row matches.
        assertFalse(dao.hasRepeat(Example.of(self)));
        self.setAmount(null);
        assertTrue(dao.hasRepeat(Example.of(self)));
    }

    @Test
    void appIdFillsIdsThatParseBack() {
        assertNotNull(apple.getId());
        long first = AppId.INST.nextId();
        long second = AppId.INST.nextId();
        assertTrue(second > first);
        String parsed = AppId.INST.parseId(second);
        // The low 13 bits hold the sequence and the next 10 bits the worker id.
        assertTrue(parsed.contains("sequence:" + (second & 8191)), parsed);
        assertTrue(parsed.contains("workerid:" + ((second >>> 13) & 1023)), parsed);
        // The parsed timestamp text must lie within five seconds of the current time.
        Date time = DateUtil.parseDateTime(ReUtil.get("timestamp:([^,]+)", parsed, 1));
        assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 5000, parsed);

        // with the clock one second behind the last id, ids go on above those already given
        ReflectionTestUtils.setField(AppId.INST, "lastSecond", (Long) ReflectionTestUtils.getField(AppId.INST, "lastSecond") + 1);
        // The assertion compares against second, the last id taken before lastSecond was moved.
        assertTrue(AppId.INST.nextId() > second);
    }

    @Test
    void metaDataAndSqlResources() {
        // Table and column names are looked up in upper case here.
        MetaTable table = metaDataManager.getMetaTable("TEST_ITEM");
        assertEquals(MetaTable.TableType.TABLE, table.getType());
        assertTrue(table.getColumn("ID").isPk());
        assertEquals(Long.class, table.getColumn("ID").getJavaType());
        assertEquals(Integer.class, table.getColumn("AMOUNT").getJavaType());
        assertTrue(metaDataManager.getTables().contains("TEST_ITEM"));
        // The key follows the namespace.id scheme, using the entity's full class name.
        assertTrue(sqlResourceManager.getSqlMap().containsKey("com.callevex.carbon.jpa.TestItem.page"));
    }
}
