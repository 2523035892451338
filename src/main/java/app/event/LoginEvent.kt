package app.event

/**
 * 登录事件
 */
data class LoginEvent(
        var reqId: String? = null,
)
