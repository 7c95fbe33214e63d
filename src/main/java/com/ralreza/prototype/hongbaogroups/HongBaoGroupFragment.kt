/*
 * Lists the HongBao groups and opens a group's packet list when one is tapped. The presenter is
 * attached and asked for the groups once the view exists, and it is detached when the view goes.
 * Its results come back through onGroupList and onQueryRight. A tapped row goes to queryRight, and
 * HongBaoListActivity starts only when a group is returned; any exception is shown as a toast.
 */
package com.ralreza.prototype.hongbaogroups

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.HttpNetModel

class HongBaoGroupFragment : ListFragment(), HongBaoGroupContact.View {
    private val presenter = HongBaoGroupPresenter(HttpNetModel(), YHandler())
    private var groups = emptyList<HongBaoGroup>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        // Rows are built from the same list that is kept in groups, so a row position picks the
        // matching group.
        presenter.queryRight(groups[position])
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        groups?.let {
            this.groups = it
            listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, it.map { "${it.name}  剩${it.expireTime}秒" })
        }
        exception?.let { toast(it) }
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        // The route stored by newInstance is passed on unchanged, or null when none was given.
        group?.let { HongBaoListActivity.start(activity, arguments.getByteArray("arg_base_route")?.let(Route::parseFrom), it) }
        exception?.let { toast(it) }
    }

    private fun toast(e: Exception) = Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()

    companion object {
        fun newInstance(route: Route?) = HongBaoGroupFragment().apply {
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }
}
