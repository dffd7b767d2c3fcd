/*
 * Static wrappers around Kotlin's CollectionsKt, so Java code can call these stdlib functions
 * without the Kotlin facade.
 */
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The kotlin-stdlib collection functions that ProcessInfoHelper calls.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> emptyList() {
        return CollectionsKt.emptyList();
    }

    public static <T> List<T> filterNotNull(Iterable<? extends T> items) {
        return CollectionsKt.filterNotNull(items);
    }

    /**
     * Gives the size when items is a Collection, and defaultSize otherwise.
     */
    public static <T> int collectionSizeOrDefault(Iterable<? extends T> items, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(items, defaultSize);
    }
}
