package com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks;

/**
 * The legacy IO classes run their network work through the same sequential task as the live pdlpTv ones
 * (one lock for every AtomicNetworkTask); their CustomException is unchecked too.
 */
public abstract class AtomicNetworkTask<T> extends com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask<T> {
}
