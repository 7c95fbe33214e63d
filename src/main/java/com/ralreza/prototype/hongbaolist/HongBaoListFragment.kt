/*
 * Shows one group's HongBao packets, newest first, with paging to older ones, grabbing on tap and
 * polling for new ones. Once the view exists, the presenter is attached, the first page is
 * requested and a five-second poll starts. Both the poll and the presenter are stopped in
 * onDestroyView. Every result is merged into hongBaos, which show turns into the adapter's row
 * labels.
 */
package com.ralreza.prototype.hongbaolist

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.HttpNetModel
import java.io.Serializable

class HongBaoListFragment : ListFragment(), HongBaoListContact.View {
    private val presenter = HongBaoListPresenter(HttpNetModel(), YHandler())
    /**
     * The argument holds the group's protobuf bytes, stored as a Serializable ByteArray, and is
     * parsed on first use.
     */
    private val group by lazy { HongBaoGroup.parseFrom(arguments.getSerializable(ARG_HONGBAO_GROUP) as ByteArray) }
    private val hongBaos = ArrayList<HongBao>()
    private val adapter by lazy { ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) }
    /**
     * Asks for anything newer than the top row's id (0 when the list is empty) only while resumed.
     * It always reschedules itself, so polling carries on through a pause until onDestroyView
     * removes it.
     */
    private val poll: Runnable = Runnable {
        if (isResumed) presenter.getLatest(group.id, hongBaos.firstOrNull()?.id ?: 0)
        listView.postDelayed(poll, 5000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.title = group.name + if (group.hasResponse()) "  文号${group.response.wenHao}" else ""
        listView.addFooterView(Button(activity).apply {
            text = "加载更多"
            setOnClickListener { presenter.getList(group.id, false) }
        })
        listAdapter = adapter
        presenter.attach(this)
        presenter.getList(group.id, true)
        listView.postDelayed(poll, 5000)
    }

    override fun onDestroyView() {
        listView.removeCallbacks(poll)
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        presenter.qiang(hongBaos[position].id)
    }

    /**
     * A refresh (append false) empties hongBaos and inserts at index 0, while an append inserts
     * after the current rows.
     */
    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        hongBaoList?.let {
            if (!append) hongBaos.clear()
            show(hongBaos.size, it)
        }
        exception?.let { toast(it.message) }
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {
        response?.let { toast("抢到${it.amount / 100.0}元") }
        exception?.let { toast(it.message) }
    }

    override fun onGetLatestHongBao(hongbao: HongBao?, exception: Exception?) {
        // A new packet goes on top, and a failed poll shows nothing.
        hongbao?.let { show(0, listOf(it)) }
    }

    private fun show(index: Int, list: List<HongBao>) {
        hongBaos.addAll(index, list)
        adapter.clear()
        // amount is divided by 100 for display, so 1234 shows as 12.34.
        adapter.addAll(hongBaos.map { "#${it.id}  剩${it.count}份  ${it.amount / 100.0}元" })
    }

    private fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun newInstance(route: Route?, group: Serializable?) = HongBaoListFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_HONGBAO_GROUP, group) }
        }
    }
}
