package ru.dalretra.android.holders.budget;

import ru.dalretra.android.support.FailureCallback;
import ru.dalretra.android.zenplugin.ZenPlugin;

import rx.SingleEmitter;

/**
 * Turns the failure callback into a single Rx result: an error fails the Single, and a null error
 * completes it with true.
 */
class SavingsWidgetViewHolder$a extends FailureCallback {
    final SavingsWidgetViewHolder holder;
    final SingleEmitter emitter;

    SavingsWidgetViewHolder$a(SavingsWidgetViewHolder holder, SingleEmitter emitter) {
        super();
        this.holder = holder;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Throwable error, Object plugin) {
        // The plugin argument must be a ZenPlugin or the cast throws.
        this.deliver(error, (ZenPlugin) plugin);
    }

    public void deliver(Throwable error, ZenPlugin plugin) {
        if (error != null) {
            this.emitter.onError(error);
        }
        else {
            this.emitter.onSuccess(Boolean.TRUE);
        }
    }
}
