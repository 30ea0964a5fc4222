/*
 * Keeps one-to-many relations in Redis sorted sets: each key from getKey(dataItem, itemId) holds
 * data ids as string members, scored with the millisecond time they were added. Writes go through
 * add and remove, which hand their inputs to a TripleConsumer after the Redis call; the overloads
 * without a consumer supply one that logs at warn level. Reads test membership by a positive
 * score, count members with ZCARD, and list members newest first as RelationTerm pairs of id and
 * time. Each read that takes a list sends one command per element in a single pipeline and pairs
 * the replies with the list by index.
 */
package com.spring.boxes.redis.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.spring.boxes.dollar.support.TripleConsumer;
import com.spring.boxes.dollar.support.mutual.DataItem;
import com.spring.boxes.dollar.support.mutual.RelationOperations;
import com.spring.boxes.dollar.support.mutual.RelationTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.connection.zset.DefaultTuple;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;

import static com.spring.boxes.dollar.ValueUtils.val;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class RelationTemplate implements RelationOperations {

    /**
     * Template every command goes through; it must be set, by constructor or setter, before any
     * method is called.
     */
    private StringRedisTemplate redisTemplate;

    @Override
    public boolean exist(DataItem dataItem, Long itemId, Long dataId) {
        String key = getKey(dataItem, itemId);
        Double score = redisTemplate.opsForZSet().score(key, String.valueOf(dataId));
        // Only a positive score marks the id as present; add never writes zero or less, since it
        // scores with the current time.
        return Objects.nonNull(score) && val(score) > 0;
    }

    @Override
    public Map<Long, Boolean> exist(DataItem dataItem, Long itemId, List<Long> dataIds) {
        if (CollectionUtils.isEmpty(dataIds)) {
            return new HashMap<>();
        }

        // Queues one ZSCORE per data id against the same key and collects all replies at
        // closePipeline in the order sent, so result.get(i) belongs to dataIds.get(i).
        List<Object> result = redisTemplate.execute(connection -> {
            connection.openPipeline();
            for (long dataId : dataIds) {
                String key = getKey(dataItem, itemId);
                connection.zScore(key.getBytes(), String.valueOf(dataId).getBytes());
            }
            return connection.closePipeline();
        }, true, true);

        Map<Long, Boolean> hash = new HashMap<>();
        for (int i = 0; i < dataIds.size(); i++) {
            // Repeated ids in the list end up as a single map entry, since later puts overwrite
            // earlier ones.
            hash.put(dataIds.get(i), Objects.nonNull(result) && val((Double) result.get(i)) > 0);
        }
        return hash;
    }

    @Override
    public Map<Long, Boolean> exist(DataItem dataItem, List<Long> itemIds, Long dataId) {
        if (CollectionUtils.isEmpty(itemIds)) {
            return Maps.newHashMap();
        }

        // Same pipeline as the overload above, but with one key per item id and the single data id
        // as member, so the replies line up with itemIds.
        List<Object> result = redisTemplate.execute(connection -> {
            connection.openPipeline();
            for (long itemId : itemIds) {
                String key = getKey(dataItem, itemId);
                connection.zScore(key.getBytes(), String.valueOf(dataId).getBytes());
            }
            return connection.closePipeline();
        }, true, true);

        Map<Long, Boolean> itemIdExist = new HashMap<>();
        for (int i = 0; i < itemIds.size(); i++) {
            long itemId = itemIds.get(i);
            itemIdExist.put(itemId, Objects.nonNull(result) && val((Double) result.get(i)) > 0);
        }
        return itemIdExist;
    }

    @Override
    public boolean add(DataItem dataItem, Long itemId, Long dataId) {
        // Default callback logs the relation's key and the data id once the write is done.
        TripleConsumer<DataItem, Long, Long> relationConsumer = (relationDataItem, relationItemId, relationDataId) -> {
            log.warn("add! key:{} dataId:{}",
                    getKey(relationDataItem, relationItemId),
                    relationDataId
            );
        };
        return add(dataItem, itemId, dataId, relationConsumer);
    }

    @Override
    public boolean add(DataItem dataItem, Long itemId, List<Long> dataIds) {
        TripleConsumer<DataItem, Long, List<Long>> relationConsumer = (relationDataItem, relationItemId, relationDataIds) -> {
            log.warn("add! key:{} dataId:{}",
                    getKey(relationDataItem, relationItemId),
                    relationDataIds
            );
        };
        return add(dataItem, itemId, dataIds, relationConsumer);
    }

    @Override
    public boolean add(DataItem dataItem, Long itemId, Long dataId, TripleConsumer<DataItem, Long, Long> relationConsumer) {
        // Goes through the list overload without a consumer, which runs its own logging callback;
        // the given consumer then runs with the single id, whatever the outcome.
        boolean isOk = add(dataItem, itemId, Collections.singletonList(dataId));
        relationConsumer.accept(dataItem, itemId, dataId);
        return isOk;
    }

    @Override
    public boolean add(DataItem dataItem, Long itemId, List<Long> dataIds, TripleConsumer<DataItem, Long, List<Long>> relationConsumer) {
        // As in remove, an empty list returns false without touching Redis and without running the
        // consumer; ZADD takes at least one member.
        if (CollectionUtils.isEmpty(dataIds)) {
            return false;
        }

        // One timestamp serves every id in the batch, so they share a score and have no
        // newest-first order among themselves in recently. Re-adding an existing id moves its
        // score to now, making it newest again. The HashSet drops repeated ids, because tuples
        // with equal value and score are equal.
        long time = System.currentTimeMillis();
        Set<ZSetOperations.TypedTuple<String>> set = new HashSet<>();
        for (Long dataId : dataIds) {
            set.add(new DefaultTypedTuple<>(String.valueOf(dataId), time + 0.0));
        }

        String key = getKey(dataItem, itemId);
        Long result = redisTemplate.opsForZSet().add(key, set);

        // ZADD replies with the number of new members, so zero, when every id was already present
        // and only rescored, still counts as success.
        boolean isOk = val(result) >= 0;
        // The consumer runs after the write whether or not it succeeded.
        relationConsumer.accept(dataItem, itemId, dataIds);
        return isOk;
    }

    @Override
    public boolean remove(DataItem dataItem, Long itemId, Long dataId) {
        TripleConsumer<DataItem, Long, Long> relationConsumer = (relationDataItem, relationItemId, relationDataId) -> {
            log.warn("remote! key:{} dataId:{}",
                    getKey(relationDataItem, relationItemId),
                    relationDataId
            );
        };

        return remove(dataItem, itemId, dataId, relationConsumer);
    }

    @Override
    public boolean remove(DataItem dataItem, Long itemId, List<Long> dataIds) {
        TripleConsumer<DataItem, Long, List<Long>> relationConsumer = (relationDataItem, relationItemId, relationDataIds) -> {
            log.warn("remote! key:{} dataId:{}",
                    getKey(relationDataItem, relationItemId),
                    relationDataIds
            );
        };
        return remove(dataItem, itemId, dataIds, relationConsumer);
    }

    @Override
    public boolean remove(DataItem dataItem, Long itemId, Long dataId, TripleConsumer<DataItem, Long, Long> relationConsumer) {
        // As with add, the list overload logs through its own default consumer before the given
        // one runs.
        boolean isOk = remove(dataItem, itemId, Collections.singletonList(dataId));
        relationConsumer.accept(dataItem, itemId, dataId);
        return isOk;
    }

    @Override
    public boolean remove(DataItem dataItem, Long itemId, List<Long> dataIds, TripleConsumer<DataItem, Long, List<Long>> relationConsumer) {
        if (CollectionUtils.isEmpty(dataIds)) {
            return false;
        }

        String key = getKey(dataItem, itemId);
        // Members are stored as decimal strings, so the ids are turned into the same form for ZREM
        // to match them.
        Object[] values = ListUtils.emptyIfNull(dataIds).stream()
                .map(String::valueOf)
                .toArray(Object[]::new);
        Long result = redisTemplate.opsForZSet().remove(key, values);

        // ZREM returns how many members it removed; zero, when none of the ids was present, still
        // reports true.
        boolean isOk = val(result) >= 0;
        relationConsumer.accept(dataItem, itemId, dataIds);
        return isOk;
    }

    @Override
    public long total(DataItem dataItem, Long itemId) {
        String key = getKey(dataItem, itemId);
        // ZCARD gives the member count; a missing key counts as an empty set.
        Long result = redisTemplate.opsForZSet().size(key);
        return val(result);
    }

    @Override
    public Map<Long, Long> total(DataItem dataItem, List<Long> itemIds) {
        if (CollectionUtils.isEmpty(itemIds)) {
            return Maps.newHashMap();
        }

        // One ZCARD per item id in a single pipeline; the replies follow the order of itemIds.
        List<Object> result = redisTemplate.execute(connection -> {
            connection.openPipeline();
            for (long itemId : itemIds) {
                String key = getKey(dataItem, itemId);
                connection.zCard(key.getBytes());
            }
            return connection.closePipeline();
        }, true, true);

        Map<Long, Long> hash = Maps.newHashMapWithExpectedSize(itemIds.size());
        for (int i = 0; i < itemIds.size(); i++) {
            // Without a pipeline result every item gets zero; repeated item ids keep a single
            // entry.
            hash.put(val(itemIds.get(i)), Objects.isNull(result) ? 0 : val((Long) result.get(i)));
        }
        return hash;
    }

    @Override
    public List<RelationTerm> recently(DataItem dataItem, Long itemId, int size) {
        // Converts a count into an inclusive index range, e.g. size 10 gives indexes 0..9. A size below
        // 1 gives nothing, since the end index -1 would mean the whole set.
        return size > 0 ? recently(dataItem, itemId, 0, size - 1) : Lists.newArrayList();
    }

    @Override
    public List<RelationTerm> recently(DataItem dataItem, Long itemId, long start, long end) {
        String key = getKey(dataItem, itemId);
        // Highest score first, which means most recently added first; start and end are inclusive
        // ranks, and negative values count back from the oldest end.
        Set<ZSetOperations.TypedTuple<String>> sortSet = redisTemplate.opsForZSet()
                .reverseRangeWithScores(key, start, end);

        if (CollectionUtils.isEmpty(sortSet)) {
            return Lists.newArrayList();
        }

        // 20 is only a capacity hint; the list grows to fit the range.
        List<RelationTerm> termList = Lists.newArrayListWithExpectedSize(20);
        for (ZSetOperations.TypedTuple<String> typedTuple : sortSet) {
            // Casting drops any fraction; add only writes whole milliseconds, so its entries lose
            // nothing here.
            long dataTime = (long) val(typedTuple.getScore());
            String dataId = typedTuple.getValue();

            // A blank member or a negative score is skipped; any other member must parse as a
            // long, or parseLong throws.
            if (StringUtils.isBlank(dataId) || dataTime < 0) {
                continue;
            }

            termList.add(new RelationTerm(Long.parseLong(dataId), dataTime));
        }
        return termList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, List<RelationTerm>> recently(DataItem dataItem, List<Long> itemIds, int size) {
        if (CollectionUtils.isEmpty(itemIds)) {
            return Maps.newHashMap();
        }

        // One ZREVRANGE WITHSCORES per key in a single round trip. Replies come back in itemIds
        // order. A size below 1 asks Redis nothing, as 0..-1 would be every member.
        List<Object> result = size <= 0 ? null : redisTemplate.execute(connection -> {
            connection.openPipeline();
            for (long itemId : itemIds) {
                String key = getKey(dataItem, itemId);
                connection.zRevRangeWithScores(key.getBytes(), 0, size - 1);
            }
            return connection.closePipeline();
        }, true, true);

        Map<Long, List<RelationTerm>> itemIdRecentlyMap = new HashMap<>();
        for (int i = 0; i < itemIds.size(); i++) {
            Long itemId = itemIds.get(i);
            List<RelationTerm> termList = new ArrayList<>();

            // Each pipelined reply is the set of tuples for one key, with members as raw bytes,
            // decoded below with the platform default charset. Items with no reply or an empty set
            // still get an empty list, so every requested item id appears in the map.
            Set<DefaultTuple> sortSet = Objects.isNull(result) ? null : (Set<DefaultTuple>) result.get(i);
            if (CollectionUtils.isEmpty(sortSet)) {
                itemIdRecentlyMap.put(itemId, termList);
                continue;
            }

            for (DefaultTuple typedTuple : sortSet) {
                long dataTime = (long) val(typedTuple.getScore());
                String dataId = new String(typedTuple.getValue());

                if (com.spring.boxes.dollar.StringUtils.isBlank(dataId) || dataTime < 0) {
                    continue;
                }

                termList.add(new RelationTerm(Long.parseLong(dataId), dataTime));
            }
            itemIdRecentlyMap.put(itemId, termList);
        }
        return itemIdRecentlyMap;
    }

}
