/*
 * Abstract subscriber that keeps its subscription state in one SubscriptionList: added
 * subscriptions are held there, and isUnsubscribed and unsubscribe forward to it. Subclasses
 * supply onNext and onError.
 */
package subscriber;

import rx.internal.util.SubscriptionList;

import rx.Subscription;

public abstract class CompositeSubscriber<T> implements Subscription {

    public final SubscriptionList subscriptions = new SubscriptionList();

    public final void add(Subscription s) {
        subscriptions.add(s);
    }

    @Override
    public final boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }

    @Override
    public final void unsubscribe() {
        subscriptions.unsubscribe();
    }

    public abstract void onNext(T response);

    public abstract void onError(Throwable e);
}
