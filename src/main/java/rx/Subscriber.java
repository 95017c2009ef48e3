package rx;

import rx.internal.util.SubscriptionList;

/**
 * Provides a mechanism for receiving push-based notifications from Observables, and permits manual
 * unsubscribing from these Observables.
 * <p>
 * After a Subscriber calls an {@link Observable}'s {@link Observable#subscribe subscribe} method,
 * the {@link Observable} calls the Subscriber's {@link #onNext} method to emit items. A well-behaved
 * {@link Observable} will call a Subscriber's {@link #onCompleted} method exactly once or the
 * Subscriber's {@link #onError} method exactly once. This implementation also permits
 * unsubscribing of this Observer through the use of {@link #isUnsubscribed} and {@link #unsubscribe()}
 * methods, which the {@link Observable} can check in order to stop emitting items before it has completed.
 * {@link #isUnsubscribed()} should be checked periodically in long-running Observables and the
 * onNext handler of Subscribers.
 * <p>
 * Subscriber also supports batched requests that can be triggered by calling the {@link #request}
 * method. If {@link #setProducer(rx.Producer)} is used to set a {@link Producer} then that {@link Producer} or another {@link Producer} triggered
 * later will request an initial amount from the {@link Producer}. More requests may be made
 * once the onNext handler is called and eventually more events may be emitted up to the number
 * of requested items by the Producer. This is loosely referred to as "backpressure".
 * Operators that do not support backpressure will request Long.MAX_VALUE.
 *  
 * @param <T>
 *            the type of items the Subscriber expects to observe
 */
public abstract class Subscriber<T> implements Observer<T>, Subscription {

	/* *
	 * The reference to the {@link SubscriptionList} is final and the {@code SubscriptionList} object is
	 * thread safe. Therefore synchronization is not used when accessing {@code subscriptionList} but instead we rely on
	 * the thread safety of {@link SubscriptionList}.
	 */
	private final SubscriptionList subscriptionList;
	
	/* Producer is not final and may be accessed by multiple threads and methods. All methods using producer use
	 * synchronized blocks for compound operations.
	 */
	private Producer producer;
	/**
	 * NOT_SET means nothing was requested yet. It differs from 0, which is a real request.
	 */
	private long requested = NOT_SET; // default to not set
	private final Subscriber<?> parent;
	/**
	 * Comparisons with the primitive requested unbox this value, so they compare numbers, not
	 * references.
	 */
	private static final Long NOT_SET = Long.MIN_VALUE;

	/**
	 * Constructs a new Subscriber.
	 */
	protected Subscriber() {
		this(null, false);
	}
	
	/**
	 * Constructs a new subscriber that is initialized by the given {@code child} subscriber,
	 * sharing its subscription list.
	 *
	 * @param child 
	 *            a child {@code Subscriber} to subscribe with
	 */
	protected Subscriber(Subscriber<?> child) {
		this(child, true);
	}

	/**
	 * Constructs a new subscriber that is initialized by the given {@code childSubscriber},
	 * optionally sharing its subscription list.
	 *
	 * @param childSubscriber 
	 *            a child {@code Subscriber} to subscribe with
	 * @param shareSubscriptions 
	 *            whether to reuse the child's subscription list instead of creating a new one
	 */	
	
	protected Subscriber(Subscriber<?> childSubscriber, boolean shareSubscriptions) {
		this.parent = childSubscriber;
		// With a shared list, unsubscribing either subscriber unsubscribes both.
		this.subscriptionList = (shareSubscriptions && childSubscriber != null)?childSubscriber.subscriptionList:new SubscriptionList();
	}
	/**
	 * This method is invoked when the Subscriber and Observable has been connected and 
	 * the Observable is about to emit the first element.
	 */
	public void onStart() {
		
	}
	
	/**
	 * This method commences a streaming request.
	 * <p>
	 * <code>request(n)</code> can be called on a different thread than the one generating the {@code onNext}
	 * calls so there should be no assumption that the {@code request} call is from within the {@code onNext} method.
	 * <p>
	 * Typically this method is only called within the {@link #onStart()} method or
	 * within the {@link #onNext} method.
	 * <p>
	 * Note that the Producer thus configured is the one active at the time. Another one may be set later from upstream
	 * through the {@link #setProducer} method.
	 * 
	 * @param n the maximum number of items you want the Observable to emit to the Subscriber at this time, or
	 *          {@code Long.MAX_VALUE} if you want the Observable to emit items at its own pace
	 * @throws IllegalArgumentException
	 *             if {@code n} is negative
	 */
	protected final void request(long n) {
        // Zero is accepted; only negative counts are rejected.
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }
        Producer producerToRequestFrom;
        // The producer is read under the lock but asked outside it, so producer code never runs
        // while this monitor is held.
        synchronized (this) {
        	if (producer == null) {
        		// With no producer yet, requests accumulate and are delivered when setProducer
        		// runs.
        		addRequested(n);
        		return;
        	} else {
        		producerToRequestFrom = producer;
        	}
        }
    	producerToRequestFrom.request(n);
    }
	
	/**
	 * Adds to the requested amount, capping overflow at Long.MAX_VALUE.
	 * @param n the value to add
	 */
	private void addRequested(long n) {
		if (requested == NOT_SET) {
			requested = n;
		} else {
			// Both operands are non-negative, so a negative sum can only mean overflow. Example:
			// Long.MAX_VALUE - 5 plus 10 wraps negative and is capped to Long.MAX_VALUE.
			long total = requested + n;
			//check if overflow occurred
			if (total < 0) {
				total = Long.MAX_VALUE;
			}
			requested = total;
		}
	}

	/**
	 * Adds a {@link Subscription} to this Subscriber's list of subscriptions.
	 *
	 * @param s
	 *            the {@code Subscription} to add
	 */
	public final void add(Subscription s) {
		subscriptionList.add(s);
	}

	@Override
	public final void unsubscribe() {
		subscriptionList.unsubscribe();
	}

	@Override
	public final boolean isUnsubscribed() {
		return subscriptionList.isUnsubscribed();
	}

	/**
	 *  This method sets a producer on this Subscriber. It will then be active and
	 *  responsible for producing data.
	 *  <p>
	 *  If no amount has been requested yet and a parent subscriber exists, the producer is
	 *  passed to the parent. Otherwise the producer is asked for the amount requested so far,
	 *  or for {@code Long.MAX_VALUE} if nothing was requested.
	 */
	public void setProducer(Producer p) {
		long toRequest;
		boolean passToSubscriber = false;
		synchronized(this) {
			// Reading requested and storing the producer together means a concurrent request
			// either accumulates before or goes to this producer after.
			toRequest = requested;
			producer = p;
			//can't call a request method while synchronized so use 'passToSubscriber' technique
			if (parent != null && toRequest == NOT_SET) {
				passToSubscriber = true;
			}
		}
		if (passToSubscriber) {
    		parent.setProducer(producer);
    	} else {
			if (toRequest == NOT_SET) {
				// A subscriber that never requested gets an unbounded stream.
				producer.request(Long.MAX_VALUE);
			} else {
				producer.request(toRequest);
			}
    	}
	}
}
