/*
 * Fills one slot per PayType constant, indexed by ordinal, once during class initialisation: wx
 * gives 1, zfb 2 and hxb 3. Any other constant keeps 0.
 */
package app.order.list;

import kotlin.Metadata;

import ui.order.pay.type.PayType;

// Ordinal lookup table for switches over PayType.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class PayTypeSwitchMap {
    public static final int[] $SwitchMap$ui$order$pay$type$PayType = new int[PayType.values().length];

    static {
        $SwitchMap$ui$order$pay$type$PayType[PayType.wx.ordinal()] = 1;
        $SwitchMap$ui$order$pay$type$PayType[PayType.zfb.ordinal()] = 2;
        $SwitchMap$ui$order$pay$type$PayType[PayType.hxb.ordinal()] = 3;
    }
}
