package app.event

/**
 * 微信支付响应
 */
data class WxPayRespEvent(
        var respCode: Int,
)
