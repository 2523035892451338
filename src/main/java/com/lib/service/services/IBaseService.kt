/*
 * Routable provider base whose two init hooks do nothing unless a service overrides them.
 */
package com.lib.service.services

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IBaseService : IProvider {

    override fun init(context: Context?) = Unit

    fun init(application: Application) {}

}
