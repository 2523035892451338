package subscriber;

import rx.internal.util.SubscriptionList;

import rx.Observer;
import rx.Producer;
import rx.Subscription;

public abstract class ProducerSubscriber<T> implements Observer<T>, Subscription {

    /** The parent Subscriber, or null. */
    public final ProducerSubscriber<?> parent;

    /**
     * The subscription represented as a list, shared with the parent
     * when {@code shareSubscriptions} is set.
     */
    public final SubscriptionList subscriptionList;

    public Producer producer;

    /**
     * Holds NOT_SET (Long.MIN_VALUE) until the first request arrives. After that it is a running
     * total capped at Long.MAX_VALUE.
     */
    public long requested = Long.MIN_VALUE;

    public ProducerSubscriber() {
        this(null, false);
    }

    public ProducerSubscriber(ProducerSubscriber<?> op) {
      this(op, true);
    }

    public ProducerSubscriber(ProducerSubscriber<?> op, boolean shareSubscriptions) {
      parent = op;
      // A child created with sharing gets its parent's list, so unsubscribing either one
      // unsubscribes both.
      subscriptionList = (!shareSubscriptions || op == null) ? new SubscriptionList() : op.subscriptionList;
    }

    public final void add(Subscription subscription) {
      subscriptionList.add(subscription);
    }

    public static final long NOT_SET = Long.MIN_VALUE;

    /**
     * The first request replaces NOT_SET instead of being added to it. A sum that wraps negative
     * is clamped, e.g. (Long.MAX_VALUE - 1) + 5 becomes Long.MAX_VALUE. requestMore calls this
     * while holding the lock.
     */
    public final void accumulateRequested(long n) {
        if (requested == NOT_SET) {
            requested = n;
        } else {
            final long total = requested + n;
            if (total < 0) {
                requested = Long.MAX_VALUE;
            } else {
                requested = total;
            }
        }
    }

    /**
     * Requests made before a producer exists are only accumulated. Once one is set, they go
     * straight to it, outside the lock.
     */
    public final void requestMore(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }
        Producer p;
        synchronized (this) {
            p = producer;
            if (p == null) {
                accumulateRequested(n);
                return;
            }
        }
        // after releasing lock, invoke outside of lock
        p.request(n);
    }

    @Override
    public final boolean isUnsubscribed() {
      return subscriptionList.isUnsubscribed();
    }

    public void onStart() {
        // do nothing by default
    }

    /**
     * If there is a parent and nothing has been requested yet, the producer is handed up to the
     * parent. Otherwise the producer is asked for the accumulated count, or for Long.MAX_VALUE if
     * nothing was requested.
     */
    public void setProducer(Producer p) {
        long toRequest;
        boolean passToSubscriber = false;
        synchronized (this) {
            toRequest = requested;
            producer = p;
            if (parent != null) {
                // middle operator ... we pass through unless a request has been made
                if (toRequest == NOT_SET) {
                    // we pass-thru to the next parent
                    passToSubscriber = true;
                }
            }
        }

        // do after releasing lock
        if (passToSubscriber) {
            // we pass the Producer to the next parent as we did not receive a request before setProducer
            parent.setProducer(p);
        } else {
            // we execute the request with whatever has been requested (or Long.MAX_VALUE)
            if (toRequest == NOT_SET) {
                p.request(Long.MAX_VALUE);
            } else {
                p.request(toRequest);
            }
        }
    }

    @Override
    public final void unsubscribe() {
      subscriptionList.unsubscribe();
    }
}
