package rx;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.subscriptions.MultipleAssignmentSubscription;

/**
 * A Scheduler is an abstraction that provides a mechanism for
 * scheduling work for execution. When work is scheduled, an
 * {@link Scheduler.Worker Worker} instance is
 * retrieved on which the work will be scheduled.
 */
public abstract class Scheduler {

	/**
	 * Retrieves or creates a new {@code Scheduler.Worker} that represents serial execution
	 * of actions.
	 * <p>
	 * When work is completed, it should be unsubscribed using
	 * {@link Scheduler.Worker#unsubscribe}.
	 * <p>
	 * Work on a {@code Scheduler.Worker} is guaranteed to be sequential.
	 * 
	 * @return Worker representing a serial queue of actions to be executed
	 */
	public abstract Worker createWorker();

	/**
	 * Returns the scheduler's notion of current absolute time in milliseconds.
	 */
	public long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Sequential Scheduler for executing actions on a single thread or
	 * event loop.
	 * <p>
	 * Unsubscribing the {@link Scheduler.Worker} cancels all outstanding work and allows resources cleanup.
	 */
	public abstract static class Worker implements Subscription {

		/**
		 * Returns the worker's notion of current absolute time in milliseconds.
		 */
		public long now() {
			return System.currentTimeMillis();
		}

		/**
		 * Schedules an Action for execution.
		 * 
		 * @param action
		 *            Action to schedule
		 * @return a subscription to be able to prevent or cancel the execution of the action
		 */
		public abstract Subscription schedule(Action0 action);

		/**
		 * Schedules an Action for execution at some point in the future.
		 * 
		 * @param action
		 *            the Action to schedule
		 * @param delayTime
		 *            time to wait before executing the action
		 * @param unit
		 *            time unit of the delay time
		 * @return a subscription to be able to prevent or cancel the execution of the action
		 */
		public abstract Subscription schedule(Action0 action, long delayTime,
				TimeUnit unit);

		/**
		 * Schedules a cancelable action to be executed periodically. This
		 * default implementation schedules recursively and waits for
		 * actions to complete (instead of potentially executing
		 * long-running actions concurrently). Each scheduler that can do
		 * periodic scheduling in a better way should override this.
		 * 
		 * @param action
		 *            the Action to execute periodically
		 * @param initialDelay
		 *            time to wait before executing the action for the first
		 *            time
		 * @param delay
		 *            the time interval to wait each time in between executing
		 *            the action
		 * @param unit
		 *            the time unit the interval above is given in
		 * @return a subscription to be able to unsubscribe from action
		 */
		public Subscription schedulePeriodically(final Action0 action, long initialDelay,
				long delay, TimeUnit unit) {
			// All scheduling arithmetic is in nanoseconds so that units finer than milliseconds
			// keep their precision.
			final long periodInNanos = unit.toNanos(delay);
			// The absolute time of the first run. Later ticks are counted from it.
			final long firstNowNanos = TimeUnit.MILLISECONDS.toNanos(now()) + unit.toNanos(initialDelay);
			final MultipleAssignmentSubscription subscription = new MultipleAssignmentSubscription();
			final Action0 recursiveAction = new Action0() {
				long count = 0;

				@Override
				public void call() {
					// Once the returned subscription is unsubscribed, the chain stops without
					// running or rescheduling.
					if (!subscription.isUnsubscribed()) {
						action.call();
						long nextTick;

						// Ticks come from the fixed start, not from when the action ended, so
						// lateness does not add up. Example: start 1000 ms, period 100 ms, count 3
						// gives a tick at 1300 ms. If the run ends at 1240 ms, the delay is 60 ms.
						nextTick = firstNowNanos + (++count * periodInNanos);
						// Then reschedule the current task to fire at the next tick
						subscription.set(schedule(this, nextTick - TimeUnit.MILLISECONDS.toNanos(now()), TimeUnit.NANOSECONDS));
					}
				}
			};
			// The outer subscription holds this holder before scheduling. A first run on another
			// thread can then set its own reschedule afterwards, and first.set only fills the
			// replaced holder.
			MultipleAssignmentSubscription first = new MultipleAssignmentSubscription();
			subscription.set(first);
			first.set(schedule(recursiveAction, initialDelay, unit));
			return subscription;
		}

	}
}
