/*
 * Fills one slot per Action constant, indexed by ordinal, once during class initialisation: order
 * gives 1, retry 2 and home 3. learn, which the other Action tables number 4, keeps 0 here, as
 * does any other constant.
 */
package ui.order.result.map;

import com.minonix.app.elnolix.ui.order.result.PayResultActivity;

import kotlin.Metadata;

// Ordinal lookup table for switches over PayResultActivity.Action.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class PayResultSwitchMap {
    public static final int[] $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action = new int[PayResultActivity.Action.values().length];

    static {
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.order.ordinal()] = 1;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.retry.ordinal()] = 2;
        $SwitchMap$com$minonix$app$elnolix$ui$order$result$PayResultActivity$Action[PayResultActivity.Action.home.ordinal()] = 3;
    }
}
