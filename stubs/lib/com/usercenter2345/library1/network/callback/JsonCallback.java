// Stand-in for the 2345 user center SDK (com.usercenter2345): result of a user-center request.
package com.usercenter2345.library1.network.callback;

public abstract class JsonCallback<T> {

    public void onResponse(T response) {
    }

    public abstract void onError(Exception e);
}
