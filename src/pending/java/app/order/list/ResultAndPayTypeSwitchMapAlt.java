/*
 * Builds two ordinal-indexed int arrays once during class initialisation, each sized to its enum's
 * constant count. Action order, retry, home and learn get 1, 2, 3 and 4, and PayType wx, zfb and
 * hxb get 1, 2 and 3. Any other constant keeps 0, which matches none of the case numbers.
 */
package app.order.list;

import com.minonix.app.elnolix.ui.order.result.PayResultActivity;

import kotlin.Metadata;

import ui.order.pay.type.PayType;

// Ordinal lookup tables for switches over PayResultActivity.Action and PayType.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class ResultAndPayTypeSwitchMapAlt {
    public static final int[] $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action = new int[PayResultActivity.Action.values().length];
    // A blank final, so the static block must assign it exactly once, and it does so after the
    // Action table is filled.
    public static final int[] $SwitchMap$ui$order$pay$type$PayType;

    static {
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.order.ordinal()] = 1;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.retry.ordinal()] = 2;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.home.ordinal()] = 3;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.learn.ordinal()] = 4;
        $SwitchMap$ui$order$pay$type$PayType = new int[PayType.values().length];
        $SwitchMap$ui$order$pay$type$PayType[PayType.wx.ordinal()] = 1;
        $SwitchMap$ui$order$pay$type$PayType[PayType.zfb.ordinal()] = 2;
        $SwitchMap$ui$order$pay$type$PayType[PayType.hxb.ordinal()] = 3;
    }
}
