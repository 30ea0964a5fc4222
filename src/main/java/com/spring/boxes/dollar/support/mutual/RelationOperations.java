/*
 * Reads and changes the set of data ids bound to an item for one relation kind, one at a time or
 * in batches keyed by id. Every call names its kind through a DataItem, and getKey joins the
 * kind's name and the item id into the storage key. The add and remove overloads that take a
 * TripleConsumer also hand the kind, item id and data ids to that callback, and recently returns
 * RelationTerm entries. As RelationTemplateTest shows, those entries come newest first.
 */
package com.spring.boxes.dollar.support.mutual;

import com.spring.boxes.dollar.support.TripleConsumer;

import java.util.List;
import java.util.Map;

/**
 * Relations between an item and the data ids bound to it, one set per kind and item.
 */
public interface RelationOperations {

    boolean exist(DataItem dataItem, Long itemId, Long dataId);

    /**
     * Returns one entry per data id in the list: whether that id is bound to the item.
     */
    Map<Long, Boolean> exist(DataItem dataItem, Long itemId, List<Long> dataIds);

    /**
     * The reverse batch: one entry per item id, telling whether the single data id is bound to it.
     */
    Map<Long, Boolean> exist(DataItem dataItem, List<Long> itemIds, Long dataId);

    boolean add(DataItem dataItem, Long itemId, Long dataId);

    boolean add(DataItem dataItem, Long itemId, List<Long> dataIds);

    boolean add(DataItem dataItem, Long itemId, Long dataId, TripleConsumer<DataItem, Long, Long> relationConsumer);

    /**
     * RelationTemplateTest shows that the callback gets the same id list that was added.
     */
    boolean add(DataItem dataItem, Long itemId, List<Long> dataIds, TripleConsumer<DataItem, Long, List<Long>> relationConsumer);

    boolean remove(DataItem dataItem, Long itemId, Long dataId);

    boolean remove(DataItem dataItem, Long itemId, List<Long> dataIds);

    boolean remove(DataItem dataItem, Long itemId, Long dataId, TripleConsumer<DataItem, Long, Long> relationConsumer);

    boolean remove(DataItem dataItem, Long itemId, List<Long> dataIds, TripleConsumer<DataItem, Long, List<Long>> relationConsumer);

    long total(DataItem dataItem, Long itemId);

    Map<Long, Long> total(DataItem dataItem, List<Long> itemIds);

    List<RelationTerm> recently(DataItem dataItem, Long itemId, int size);

    /**
     * start and end are inclusive positions in the newest-first order, so 1 and 2 over 30, 20, 10
     * give 20, 10.
     */
    List<RelationTerm> recently(DataItem dataItem, Long itemId, long start, long end);

    Map<Long, List<RelationTerm>> recently(DataItem dataItem, List<Long> itemIds, int size);

    // e.g. "follow:7" for the "follow" relations of item 7
    default String getKey(DataItem dataItem, Long itemId) {
        return String.format("%s:%s", dataItem.getName(), itemId);
    }
}
