/*
 * Both arrays are built once during class initialisation, with one slot per LoginMode constant,
 * indexed by ordinal. password maps to 1 and phoneCode to 2, and both arrays hold the same values.
 * Any other constant stays 0, which matches none of a switch's cases 1 and 2.
 */
package app.dialog.grade;

import com.minonix.app.ui.account.login.LoginActivity;

import kotlin.Metadata;

// Ordinal lookup tables for switches over LoginActivity.LoginMode.
@Metadata(bv={1, 0, 3}, d1={}, d2={}, k=3, mv={1, 4, 0})
public final class LoginModeSwitchMap {
    public static final int[] $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode = new int[LoginActivity.LoginMode.values().length];
    // A blank final, so the static block must assign it exactly once.
    public static final int[] $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode$;

    static {
        LoginActivity.LoginMode password = LoginActivity.LoginMode.password;
        $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode[password.ordinal()] = 1;
        LoginActivity.LoginMode phoneCode = LoginActivity.LoginMode.phoneCode;
        $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode[phoneCode.ordinal()] = 2;
        $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode$ = new int[LoginActivity.LoginMode.values().length];
        $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode$[password.ordinal()] = 1;
        $SwitchMap$com$minonix$app$ui$account$login$LoginActivity$LoginMode$[phoneCode.ordinal()] = 2;
    }
}
