// Stand-in for the 2345 user center SDK (com.usercenter2345): user-center response envelope.
package com.usercenter2345.library1.model;

public class CommonV4Response<T> {
    public static final int CODE_SUCCESS = 200;

    public int code;
    public T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
