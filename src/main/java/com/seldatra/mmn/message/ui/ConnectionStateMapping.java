/*
 * Holds a lookup table from each ConnectionState ordinal to a small case number for switches:
 * Connected 1, Disconnected 2, Connecting 3. Any other state keeps 0. The table is sized from
 * values().length, so every ordinal indexes safely.
 */
package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.mapper.ChatRemoteService.ConnectionState;

public final class ConnectionStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.Connected.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.Disconnected.ordinal()] = 2;
        $EnumSwitchMapping$0[ConnectionState.Connecting.ordinal()] = 3;
    }
}
