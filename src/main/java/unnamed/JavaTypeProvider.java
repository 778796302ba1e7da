/*
 * Extends a Kotlin type so that it can also report a non-null java.lang.reflect.Type for itself.
 */
package unnamed;

import java.lang.reflect.Type;
import kotlin.SinceKotlin;
import kotlin.reflect.KType;
import org.jetbrains.annotations.NotNull;

@SinceKotlin(version = "1.4")
public interface JavaTypeProvider extends KType {
    @NotNull
    Type getJavaType();
}
