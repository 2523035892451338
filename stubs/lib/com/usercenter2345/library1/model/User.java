// Stand-in for the 2345 user center SDK (com.usercenter2345): the signed-in user.
package com.usercenter2345.library1.model;

public class User {
    public String phone;

    public String getPhone() {
        return phone;
    }
}
