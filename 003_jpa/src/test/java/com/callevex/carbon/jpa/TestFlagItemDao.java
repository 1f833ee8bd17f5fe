/*
 * Repository for TestFlagItem with Long ids, adding no query methods.
 */
package com.callevex.carbon.jpa;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;

public interface TestFlagItemDao extends CarbonJpaRepository<TestFlagItem, Long> {
}
