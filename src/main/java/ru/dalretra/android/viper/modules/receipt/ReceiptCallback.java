/*
 * Receipt callbacks: dismissal, or a selection that delivers a Kotlin function receiving a Tag.
 */
package ru.dalretra.android.viper.modules.receipt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.dalretra.android.tableobjects.Tag;

public interface ReceiptCallback {
    void onDismiss();

    void onReceiptSelected(Function1<Tag, Unit> changeModifier);
}
