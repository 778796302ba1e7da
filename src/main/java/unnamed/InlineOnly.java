package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The annotated function is only inlined at its Kotlin call sites (the stdlib keeps its own one internal). */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface InlineOnly {
}
