// Stand-in for XXPermissions' result callback (com.hjq.permissions, 9.x API).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /**
     * @param granted the requested permissions that are granted
     * @param all     true when every requested permission is granted
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * @param denied the requested permissions that are still denied
     * @param never  true when at least one of them was denied for good ("don't ask again"), so only
     *               the app's settings page can grant it
     */
    void noPermission(List<String> denied, boolean never);
}
