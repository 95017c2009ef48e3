/*
 * Adapts an Android Handler to the Rx Scheduler API: each worker posts its actions to the shared
 * handler, delayed by the requested time. Every scheduled action is tracked in the worker's
 * composite subscription, and cancelling an action removes its pending callback from the handler.
 */
package rx.android.schedulers;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.plugins.RxAndroidPlugins;
import rx.functions.Action0;
import rx.internal.schedulers.ScheduledAction;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/** Scheduler that runs actions on an Android {@link Handler}. */
public final class HandlerScheduler extends Scheduler {
  private final Handler handler;

  HandlerScheduler(Handler handler) {
    this.handler = handler;
  }

  public static HandlerScheduler from(Handler handler) {
    if (handler == null) {
      throw new NullPointerException("handler == null");
    }
    return new HandlerScheduler(handler);
  }

  @Override
  public Worker createWorker() {
    return new HandlerWorker(handler);
  }

  static class HandlerWorker extends Worker {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Handler handler;

    HandlerWorker(Handler handler) {
      this.handler = handler;
    }

    @Override
    public boolean isUnsubscribed() {
      return subscriptions.isUnsubscribed();
    }

    @Override
    public Subscription schedule(Action0 action) {
      // Immediate scheduling is a post with a zero-millisecond delay.
      return schedule(action, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
      // Once the worker is unsubscribed, new work is dropped and an already-unsubscribed
      // subscription is returned, so nothing is posted.
      if (subscriptions.isUnsubscribed()) {
        return Subscriptions.unsubscribed();
      }

      // The plugin hook may wrap or replace the action before it is posted.
      action = RxAndroidPlugins.getInstance().getSchedulersHook().onSchedule(action);

      final ScheduledAction scheduledAction = new ScheduledAction(action);
      scheduledAction.addParent(subscriptions);
      subscriptions.add(scheduledAction);

      // The delay is cut to whole milliseconds, so 500 microseconds becomes 0 and the action is
      // posted at once.
      handler.postDelayed(scheduledAction, unit.toMillis(delayTime));

      // Cancelling the returned subscription also removes the still-queued callback from the
      // handler.
      scheduledAction.add(Subscriptions.create(new Action0() {
        @Override public void call() {
          handler.removeCallbacks(scheduledAction);
        }
      }));

      return scheduledAction;
    }

    @Override
    public void unsubscribe() {
      subscriptions.unsubscribe();
    }
  }
}
