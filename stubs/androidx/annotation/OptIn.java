// Stand-in for androidx.annotation.OptIn (annotation-experimental, an AAR that no registry here
// serves): only the member that the project uses.
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface OptIn {
    Class<?>[] markerClass();
}
