// Stand-in for the 2345 user center SDK (com.usercenter2345): a user-center request. There is no
// user-center server: the callback is kept and answered only when a test takes it.
package com.usercenter2345.library1.network.request;

import com.usercenter2345.library1.network.callback.JsonCallback;

public class UserCenterRequest {

    private final String name;
    private JsonCallback<?> callback;

    public UserCenterRequest(String name) {
        this.name = name;
    }

    public void execute(JsonCallback<?> callback) {
        this.callback = callback;
    }

    public JsonCallback<?> getCallback() {
        return callback;
    }
}
