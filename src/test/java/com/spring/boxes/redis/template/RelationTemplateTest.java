/*
 * Exercises RelationTemplate against a live Redis in a small context holding only Spring Boot's
 * and the starter's Redis auto-configuration. The first test adds, reads, counts and removes
 * relations of one kind for items 1 and 2. The second checks that removing an empty list changes
 * nothing and never calls its callback. Each test deletes its keys first, so data left from
 * earlier runs cannot change the counts.
 */
package com.spring.boxes.redis.template;

import com.spring.boxes.dollar.support.mutual.DataItem;
import com.spring.boxes.dollar.support.mutual.RelationTerm;
import com.spring.boxes.redis.starter.RedisPlusAutoConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

class RelationTemplateTest {

    /**
     * Each run builds a new context holding only these two auto-configurations, with no scanning
     * of application classes.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, RedisPlusAutoConfiguration.class));

    /**
     * The "follow-test" prefix keeps these keys, such as "follow-test:1", apart from the example's
     * "follow" keys.
     */
    private final DataItem follow = new DataItem("follow-test");

    private static List<Long> ids(List<RelationTerm> terms) {
        return terms.stream().map(RelationTerm::getDataId).toList();
    }

    @Test
    void addsReadsAndRemovesRelations() {
        runner.run(context -> {
            RelationTemplate relations = context.getBean(RelationTemplate.class);
            relations.getRedisTemplate().delete(List.of("follow-test:1", "follow-test:2"));

            assertTrue(relations.add(follow, 1L, 10L));
            // The pause gives 10 an earlier timestamp than 20 and 30, which fixes 10's place last
            // in the newest-first order.
            Thread.sleep(5);
            AtomicReference<List<Long>> added = new AtomicReference<>();
            // The callback records the ids it receives, and the next line checks that they are the
            // ones added.
            assertTrue(relations.add(follow, 1L, List.of(20L, 30L), (item, itemId, dataIds) -> added.set(dataIds)));
            assertEquals(List.of(20L, 30L), added.get());

            // newest first; 20 and 30 share one timestamp
            assertEquals(List.of(30L, 20L, 10L), ids(relations.recently(follow, 1L, 10)));
            // Positions 1 to 2 of the newest-first order 30, 20, 10 select 20 and 10.
            assertEquals(List.of(20L, 10L), ids(relations.recently(follow, 1L, 1, 2)));
            Map<Long, List<RelationTerm>> recent = relations.recently(follow, List.of(1L, 2L), 2);
            assertEquals(List.of(30L, 20L), ids(recent.get(1L)));
            // An item with no relations gets an empty list in the map, not a missing entry or
            // null.
            assertEquals(List.of(), recent.get(2L));

            assertTrue(relations.exist(follow, 1L, 10L));
            assertFalse(relations.exist(follow, 1L, 99L));
            assertEquals(Map.of(10L, true, 99L, false), relations.exist(follow, 1L, List.of(10L, 99L)));
            assertEquals(Map.of(1L, true, 2L, false), relations.exist(follow, List.of(1L, 2L), 10L));
            assertEquals(3, relations.total(follow, 1L));
            // A missing key counts as 0 relations, not as an absent entry.
            assertEquals(Map.of(1L, 3L, 2L, 0L), relations.total(follow, List.of(1L, 2L)));

            assertTrue(relations.remove(follow, 1L, 10L));
            assertFalse(relations.exist(follow, 1L, 10L));
            // After 10 is removed, 30 and 20 remain, so the total drops from 3 to 2.
            assertEquals(2, relations.total(follow, 1L));
        });
    }

    @Test
    void removingAnEmptyListTouchesNothing() {
        runner.run(context -> {
            RelationTemplate relations = context.getBean(RelationTemplate.class);
            relations.getRedisTemplate().delete("follow-test:3");
            relations.add(follow, 3L, 10L);

            // An empty list gives false, and the callback is never run, since fail would throw.
            assertFalse(relations.remove(follow, 3L, List.of(), (item, itemId, dataIds) -> fail("consumer ran")));
            // The relation added before the empty remove is still there.
            assertEquals(1, relations.total(follow, 3L));
        });
    }
}
