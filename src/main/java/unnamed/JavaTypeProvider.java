package unnamed;

import java.lang.reflect.Type;

/**
 * Lets a KType expose its java.lang.reflect.Type, which is never null.
 */
@SinceKotlin(version = "1.4")
public interface JavaTypeProvider extends KType {
    @NotNull
    Type getJavaType();
}
