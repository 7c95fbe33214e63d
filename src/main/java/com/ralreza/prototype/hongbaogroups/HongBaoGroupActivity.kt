/*
 * Hosts the red-packet group list screen by showing a HongBaoGroupFragment built from the
 * activity's route. The static start method builds the launching intent and, when a route is
 * given, stores it as serialized protobuf bytes under the "arg_base_route" extra.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

/**
 * [HongBao群列表
 * [HongBaoGroupFragment]
 */
class HongBaoGroupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the activity is being recreated and the fragment manager restores
        // the earlier fragment itself.
        if (savedInstanceState == null) {
            replaceFragment(HongBaoGroupFragment.newInstance(route))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            // With a null route no extra is added at all.
            route?.let {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
