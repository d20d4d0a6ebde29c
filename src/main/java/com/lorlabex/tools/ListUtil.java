package com.lorlabex.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /**
     * A new list with the same elements, empty for null, so the caller may change it freely.
     */
    public static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
