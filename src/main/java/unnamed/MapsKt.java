/*
 * Static helpers that give Kotlin callers the Java Map methods remove(key, value) and getOrDefault
 * on maps typed as read-only, after a null check on the receiver.
 */
package unnamed;

import java.util.Map;
import kotlin.SinceKotlin;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class MapsKt {
    @InlineOnly
    @SinceKotlin(version = "1.2")
    public static final <K, V> boolean removeEntry(Map<? extends K, ? extends V> map, K k, V v) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        // Removes the entry only when k currently maps to v, and returns whether it did.
        return TypeIntrinsics.asMutableMap(map).remove(k, v);
    }

    @InlineOnly
    @SinceKotlin(version = "1.2")
    public static final <K, V> V getOrDefault(Map<? extends K, ? extends V> map, K k, V v) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        return (V) ((Map) map).getOrDefault(k, v);
    }
}
