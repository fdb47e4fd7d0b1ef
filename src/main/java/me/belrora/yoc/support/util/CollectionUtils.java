/*
 * Null-tolerant static helpers for lists, maps and arrays: emptiness tests, index range checks,
 * first and last position tests, de-duplication and last-element access. A list counts as empty
 * when it is null, has no elements, or holds only nulls, and isFirst, isLast and last all build on
 * that list test.
 */
package me.belrora.yoc.support.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    public static boolean isEmpty(List<?> list) {
        if (list == null || list.size() <= 0) {
            return true;
        }
        // Scans a snapshot copy and stops at the first non-null element, so [null, null] counts as
        // empty but [null, 3] does not.
        for (Object o : new ArrayList<>(list)) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() <= 0;
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length <= 0;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }

    /**
     * [0, length)
     */
    public static boolean isInRange(int index, int length) {
        return index >= 0 && index < length;
    }

    public static boolean isFirst(Object object, List list) {
        // indexOf finds the first match, so with duplicates only the first occurrence counts as
        // the position.
        return !isEmpty(list) && list.indexOf(object) == 0;
    }

    public static boolean isLast(Object object, List list) {
        // For [a, b, a], isLast(a, list) is false because indexOf returns 0, not 2.
        return !isEmpty(list) && list.indexOf(object) == list.size() - 1;
    }

    public static <E> List<E> distinct(List<E> list) {
        // HashSet does not keep element order, so the result order is unspecified.
        Set<E> set = new HashSet<>();
        set.addAll(list);
        List<E> resultList = new ArrayList<>(set);
        return resultList;
    }

    public static <E> List<E> distinctKeepOrder(List<E> list) {
        // LinkedHashSet keeps first-seen order: [b, a, b] becomes [b, a].
        Set<E> set = new LinkedHashSet<>();
        set.addAll(list);
        List<E> resultList = new ArrayList<>(set);
        return resultList;
    }

    /**
     * 获取list最后一个元素，如果list为null或者EMPTY，返回null
     */
    public static <E> E last(List<E> list) {
        // Returns null for a null list, an empty list, or a list of only nulls.
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

}
