/*
 * Starts and hosts the red-packet list screen. start packs the group, and the route only when
 * non-null, into the launching intent as proto bytes, and onCreate hands the group extra to a new
 * list fragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Add the fragment only on a fresh launch, because after recreation the fragment is
        // restored and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.newInstance(route, intent.getSerializableExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)))
        }
    }

    companion object {
        fun start(context: Context, route: Route?, group: HongBaoGroup) {
            with(context) {
                with(Intent(this, HongBaoListActivity::class.java)) {
                    putExtra(HongBaoListFragment.ARG_HONGBAO_GROUP, group.toByteArray())
                    route?.let {
                        putExtra("arg_base_route", it.toByteArray())
                    }
                    startActivity(this)
                }
            }
        }
    }
}
