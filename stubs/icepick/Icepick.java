// Stand-in for Icepick (not served), which saves and restores a screen's @State fields through
// classes its annotation processor generates. The screens that call it here declare no @State
// fields, so there is nothing to save or restore.
package icepick;

import android.os.Bundle;

public final class Icepick {
    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }

    private Icepick() {
    }
}
