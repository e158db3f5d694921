/*
 * Two int arrays, each sized by its enum's constant count and indexed by ordinal, are filled once
 * during class initialisation. Action order, retry, home and learn map to 1 through 4, and PayType
 * wx, zfb and hxb map to 1 through 3. Slots of any other constants stay 0, so a switch with cases
 * 1 to n finds no match for them.
 */
package app.order.list;

import com.minonix.app.elnolix.ui.order.result.PayResultActivity;

import kotlin.Metadata;

import ui.order.pay.type.PayType;

// Ordinal lookup tables for switches over PayResultActivity.Action and PayType.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class ResultAndPayTypeSwitchMap {
    public static final int[] $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action = new int[PayResultActivity.Action.values().length];
    // Final but created in the static block, after the Action table has been filled.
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
