/*
 * Fills two int arrays once during class initialisation, indexed by enum ordinal and sized by
 * constant count. PayType is filled first: wx, zfb and hxb give 1, 2 and 3. Then Action order,
 * retry, home and learn give 1 through 4. Slots of any other constants stay 0, so switches using
 * these numbers reach no case for them.
 */
package ui.order.pay.type;

import com.minonix.app.elnolix.ui.order.result.PayResultActivity;

import kotlin.Metadata;

// Ordinal lookup tables for switches over PayType and PayResultActivity.Action.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class PayTypeAndResultSwitchMap {
    public static final int[] $SwitchMap$ui$order$pay$type$PayType = new int[PayType.values().length];
    // A blank final that the static block creates after the PayType table is filled.
    public static final int[] $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action;

    static {
        $SwitchMap$ui$order$pay$type$PayType[PayType.wx.ordinal()] = 1;
        $SwitchMap$ui$order$pay$type$PayType[PayType.zfb.ordinal()] = 2;
        $SwitchMap$ui$order$pay$type$PayType[PayType.hxb.ordinal()] = 3;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action = new int[PayResultActivity.Action.values().length];
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.order.ordinal()] = 1;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.retry.ordinal()] = 2;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.home.ordinal()] = 3;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.learn.ordinal()] = 4;
    }
}
