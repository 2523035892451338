/*
 * Declares the entry activity with an empty body, so all behaviour comes from BaseWXEntryActivity.
 */
package com.zendalor.tomato.wxapi

import com.zendalor.core.third.wx.BaseWXEntryActivity

class WXEntryActivity : BaseWXEntryActivity()
