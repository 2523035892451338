/*
 * Keeps one view reference for subclasses; detachView sets it back to null.
 */
package app.guide;

public abstract class BasePresenter<T> {

    public T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
