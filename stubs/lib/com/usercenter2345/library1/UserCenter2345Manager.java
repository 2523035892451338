// Stand-in for the 2345 user center SDK (com.usercenter2345): user-center requests.
package com.usercenter2345.library1;

import com.usercenter2345.library1.network.request.UserCenterRequest;

public class UserCenter2345Manager {

    private static final UserCenter2345Manager INSTANCE = new UserCenter2345Manager();

    public static UserCenter2345Manager getInstance() {
        return INSTANCE;
    }

    /**
     * A request exchanging a QQ access token for a user-center login; null without a token.
     */
    public UserCenterRequest qqThirdLogin(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        return new UserCenterRequest("qqThirdLogin");
    }
}
