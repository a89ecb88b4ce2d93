// Stand-in for the host's list view helper (column visibility flags).
package kd.bos.list;

/**
 * A column's visibility is a bit set: bit 1 shows it on the desktop list, bit 2 on the mobile list.
 */
public class ViewCommonUtil {

    private static final int DESKTOP = 1;
    private static final int MOBILE = 2;

    /**
     * True when the column is shown in at least one of the asked views.
     */
    public static boolean getListColumnVisible(boolean desktop, boolean mobile, int visibleFlags) {
        return (desktop && (visibleFlags & DESKTOP) != 0) || (mobile && (visibleFlags & MOBILE) != 0);
    }
}
