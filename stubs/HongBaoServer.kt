/* 红包服务端的替身（stand-in）：真的拿不到，这里在内存里做同样的事 */
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Random

class HongBaoServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val random = Random()
    private val groups = listOf(600, 1200, -60).mapIndexed { i, left ->
        HongBaoGroup.newBuilder().setId(i + 1).setName("${i + 1}群").setExpireTime(now() + left).build()
    }
    private val packets = ArrayList<HongBao.Builder>()
    private val groupOf = ArrayList<Int>()
    private val held = HashSet<Int>()
    val port = server.address.port

    init {
        groups.forEach { repeat(15) { _ -> add(it.id) } }
        server.createContext("/hongBao/") {
            val response = answer(it.requestURI.path.substring(9), it.requestBody.readBytes())
            it.sendResponseHeaders(200, 0)
            it.responseBody.use(response::writeTo)
        }
        server.start()
    }

    @Synchronized
    fun add(groupId: Int) {
        groupOf.add(groupId)
        packets.add(HongBao.newBuilder().setId(packets.size + 1).setAmount(100 + random.nextInt(9901)).setCount(1 + random.nextInt(5)))
    }

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun reply(code: Int, data: MessageLite? = null, msg: String = "") =
            Response.newBuilder().setCode(code).setMsg(msg).apply { data?.let { setData(it.toByteString()) } }.build()

    @Synchronized
    private fun answer(path: String, body: ByteArray): Response = when (path) {
        "getGroupList" -> reply(1, HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups).build())
        "qiangWenHao" -> {
            val group = groups[QiangWenHaoRequest.parseFrom(body).id - 1]
            when {
                group.expireTime < now() -> reply(2, msg = "已过期")
                held.add(group.id) -> reply(0, QiangWenHaoResponse.newBuilder().setWenHao(held.size).build())
                else -> reply(1)
            }
        }
        "getList", "getLeast" -> {
            val request = HongBaoListRequest.parseFrom(body)
            val newest = packets.filterIndexed { i, _ -> groupOf[i] == request.groupId }.map { it.build() }.asReversed()
            if (path == "getLeast") reply(1, newest.firstOrNull()?.takeIf { it.id > request.lastId })
            else reply(1, HongBao.HongBaoList.newBuilder()
                    .addAllHongBaos(newest.filter { request.lastId <= 0 || it.id < request.lastId }.take(10)).build())
        }
        "qiang" -> {
            val id = QiangHongBaoRequest.parseFrom(body).id
            val packet = packets[id - 1]
            when {
                groupOf[id - 1] !in held -> reply(3, msg = "请先抢文号")
                packet.count == 0 -> reply(2, msg = "红包已抢完")
                else -> {
                    val amount = if (packet.count == 1) packet.amount else 1 + random.nextInt(packet.amount - packet.count + 1)
                    packet.setAmount(packet.amount - amount).setCount(packet.count - 1)
                    reply(1, QiangHongBaoResponse.newBuilder().setAmount(amount).build())
                }
            }
        }
        else -> reply(404)
    }
}

fun main(args: Array<String>) {
    val server = HongBaoServer(args.firstOrNull()?.toInt() ?: 8080)
    while (true) {
        Thread.sleep(10_000)
        server.add(1 + Random().nextInt(3))
    }
}
