// Stand-in for the 2345 user center SDK (com.usercenter2345): login data of a third-party login.
package com.usercenter2345.library1.model;

public class LoginModelV4 {
}
