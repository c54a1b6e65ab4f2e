// Stand-in for androidx.annotation.OptIn, whose AAR no registry here serves.
package androidx.annotation;

public @interface OptIn {
    Class<?>[] markerClass();
}
