/*
 * Declares the pay entry activity with an empty body, so all behaviour comes from
 * BaseWXPayEntryActivity.
 */
package com.zendalor.tomato.wxapi

import com.zendalor.core.third.wx.BaseWXPayEntryActivity

class WXPayEntryActivity : BaseWXPayEntryActivity()
