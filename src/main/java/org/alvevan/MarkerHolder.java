/*
 * Groups element-free annotation types nested in one class, referenced as MarkerHolder.IsMarker
 * and so on.
 */
package org.alvevan;

public class MarkerHolder {

    /**
     * With no Retention annotation these default to class retention, so reflection at run time
     * cannot see them.
     */
    public @interface IsMarker {
    }

    public @interface InMarker {
    }

    public @interface MeMarker {
    }

    public @interface ItMarker {
    }

    public @interface AxMarker {
    }

    public @interface MyMarker {
    }

    public @interface HeMarker {
    }

    public @interface IfMarker {
    }

    public @interface HiMarker {
    }

    public @interface AmMarker {
    }

    public @interface DoMarker {
    }

    public @interface GoMarker {
    }

    public @interface AnMarker {
    }

    public @interface AtMarker {
    }

    /**
     * With no Target annotation, each can mark most kinds of declaration.
     */
    public @interface ByMarker {
    }


}
