/*
 * Binds nothing; the item shows its layout exactly as inflated.
 */
package com.zendalor.core.ui.home.viewholder

import android.view.View

class NormalViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data: Any?) {
    }
}
