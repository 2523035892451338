package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the stand-in server knows besides the stored files: signed-in users by login ticket
 * ("Scan-Ticket" header), paid orders waiting to be reported, feature tasks, and what a test sets
 * in the config it hands out (the rest comes from data/config/). Tests change it directly.
 */
class BackendState {

    class User(val ticket: String, @Volatile var vip: Boolean)

    /** A paid order; the fields are those of the app's OrderData. */
    class Order(
        val orderNo: String,
        val ticket: String?,
        val amount: Int,
        val vipType: String,
        val source: String = "h5",
        val tabType: String = "mine",
        val isFirst: Boolean = false,
        val limitedTime: String? = null,
        val payAt: String = System.currentTimeMillis().toString(),
    ) {
        @Volatile
        var reported = false
    }

    class Task(val taskId: String, val type: String?) {
        @Volatile
        var status: Int = STATUS_COMMITTED

        @Volatile
        var result: String? = null
    }

    val users = ConcurrentHashMap<String, User>()
    val orders = CopyOnWriteArrayList<Order>()
    val tasks = ConcurrentHashMap<String, Task>()

    /** Features anyone may use; every other feature type needs a VIP user or an active trial. */
    val freeTypes: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply {
        addAll(listOf("IMAGE_FORMAT", "IMAGE_SIZE", "IMAGE_COMPRESS"))
    }

    /** Feature types whose tasks fail (status 3): the server's failure, for the app's error paths. */
    val failingTypes: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    /** Sent in /app/config/index; the app starts its trial from these. No trial unless a test grants one. */
    @Volatile
    var trialMode: Boolean = false

    @Volatile
    var trialTimeSeconds: Long = 0

    /** When set, sent in /app/config/index in place of data/config/index.json's contact and filing number. */
    @Volatile
    var qq: String? = null

    @Volatile
    var beianNo: String? = null

    /** Answers a test sets for a path in place of the normal one: HTTP status and raw body. */
    val faults = ConcurrentHashMap<String, Pair<Int, String>>()

    fun addUser(ticket: String, vip: Boolean): User = User(ticket, vip).also { users[ticket] = it }

    fun addOrder(order: Order): Order = order.also { orders.add(it) }

    companion object {
        const val STATUS_COMMITTED = 0
        const val STATUS_PROCESSING = 1
        const val STATUS_OK = 2
        const val STATUS_FAILED = 3
    }
}
