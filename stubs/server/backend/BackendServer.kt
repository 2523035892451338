package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

/**
 * Stand-in for the app's backend (every endpoint the app calls), for tests.
 *
 * Two servers run on this machine:
 * - the API server. [startAsProxy] runs it as an HTTPS tunnelling proxy with a certificate for the
 *   app's own host names, so the app keeps its https://scan.… base URL and only the platform's
 *   proxy setting ([routeAppTraffic]) and trust ([trustManager]) point it here. [start] runs it
 *   as a plain HTTP server for clients that can be given any base URL ([apiBaseUrl]).
 * - the file server (plain HTTP on 127.0.0.1): uploads, task results and the config's images,
 *   under /files/ and /static/. Loopback addresses bypass the proxy.
 *
 * Every API answer is the envelope {"code":200,"message":…,"data":…}; failures carry another
 * code (400 bad request, 401 login needed, 403 VIP needed, 404 unknown, 500 processing failed).
 * "data" goes encrypted unless the request carries "Not: 1" (see [encryptData]). A path in
 * [BackendState.faults] answers the status and body a test set there instead.
 * GET /h5/… and /agreement/… answer a plain HTML page.
 *
 * Pointing the app here (settings only, no URL in code changes), before its first API call:
 *     val server = BackendServer().startAsProxy().routeAppTraffic()
 *     SslUtils.defaultTrustManager = server.trustManager
 *     EnvSwitcher.setProjectEnv("scan", "test")   // optional, what the env settings screen saves
 *     ...
 *     server.close()
 */
class BackendServer(
    val storageDir: File = Files.createTempDirectory("backend-stand-in").toFile(),
    extraHostNames: List<String> = emptyList(),
) : Closeable {

    val state = BackendState()

    /** Every API request except proxy CONNECTs, in arrival order. */
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    private val api = MockWebServer()
    private val files = MockWebServer()
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "backend-tasks").apply { isDaemon = true }
    }
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val savedProperties = HashMap<String, String?>()

    private var proxyMode = false

    /** The names the API server's certificate is valid for. */
    val hostNames: List<String> = (listOf(hostFor(ONLINE_ENV)) +
            DEFAULT_ENVS.map { hostFor(it) } + listOf("localhost", "127.0.0.1") + extraHostNames).distinct()

    private val serverCertificate: HeldCertificate = HeldCertificate.Builder()
        .signedBy(rootCertificate)
        .commonName(hostNames.first())
        .apply { hostNames.forEach { addSubjectAlternativeName(it) } }
        .build()

    private val clientCertificates: HandshakeCertificates = HandshakeCertificates.Builder()
        .addTrustedCertificate(rootCertificate.certificate)
        .build()

    /** Trusts the API server's certificate (and nothing else). */
    val trustManager: X509TrustManager
        get() = clientCertificates.trustManager

    val clientSslSocketFactory: SSLSocketFactory
        get() = clientCertificates.sslSocketFactory()

    /**
     * Starts the API server as an HTTPS tunnelling proxy for the app's hosts, and the file server.
     */
    fun startAsProxy(): BackendServer {
        proxyMode = true
        val serverCertificates = HandshakeCertificates.Builder()
            .heldCertificate(serverCertificate, rootCertificate.certificate)
            .build()
        api.useHttps(serverCertificates.sslSocketFactory(), true)
        startServers()
        return this
    }

    /** Starts the API server as plain HTTP at [apiBaseUrl], and the file server. */
    fun start(): BackendServer {
        proxyMode = false
        startServers()
        return this
    }

    private fun startServers() {
        files.dispatcher = FileDispatcher()
        files.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        api.dispatcher = ApiDispatcher()
        api.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    val proxyHost: String get() = api.hostName
    val proxyPort: Int get() = api.port

    /** Base URL of the plain-HTTP API server (only after [start]). */
    val apiBaseUrl: String get() = "http://${api.hostName}:${api.port}/"

    val fileBaseUrl: String get() = "http://127.0.0.1:${files.port}/"

    /**
     * Points the JVM's HTTPS traffic at the proxy (system properties https.proxyHost/Port, read by
     * the default ProxySelector that OkHttp uses). Undone by [close].
     */
    fun routeAppTraffic(): BackendServer {
        setProperty("https.proxyHost", proxyHost)
        setProperty("https.proxyPort", proxyPort.toString())
        return this
    }

    private fun setProperty(key: String, value: String) {
        if (!savedProperties.containsKey(key)) savedProperties[key] = System.getProperty(key)
        System.setProperty(key, value)
    }

    override fun close() {
        for ((key, value) in savedProperties) {
            if (value == null) System.clearProperty(key) else System.setProperty(key, value)
        }
        savedProperties.clear()
        worker.shutdownNow()
        try {
            api.shutdown()
        } catch (ignored: Exception) {
        }
        try {
            files.shutdown()
        } catch (ignored: Exception) {
        }
    }

    /** Waits until no task is committed or processing. */
    fun awaitTasks(timeoutMs: Long = 10_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (state.tasks.values.none { it.status < BackendState.STATUS_OK }) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The stored bytes behind a URL this server handed out, or null. */
    fun readFile(url: String?): ByteArray? {
        val name = url?.substringAfter("/files/", "")?.substringBefore('?') ?: return null
        if (name.isEmpty() || name.contains('/') || name.contains("..")) return null
        val file = File(storageDir, name)
        return if (file.isFile) file.readBytes() else null
    }

    private fun storeFile(bytes: ByteArray, extension: String): String {
        val name = UUID.randomUUID().toString().replace("-", "") + "." + extension
        File(storageDir, name).writeBytes(bytes)
        return fileBaseUrl + "files/" + name
    }

    // ---------------------------------------------------------------------------------- API

    private inner class ApiDispatcher : Dispatcher() {

        override fun peek(): MockResponse {
            // MockWebServer reads this policy before each tunnel request: the CONNECT is answered,
            // then TLS starts.
            return if (proxyMode) MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            else super.peek()
        }

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") {
                return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            }
            requests.add(request)
            val path = (request.path ?: "/").substringBefore('?')
            state.faults[path]?.let { (status, body) -> return MockResponse().setResponseCode(status).setBody(body) }
            val response = try {
                route(request.method ?: "GET", path, request)
            } catch (e: Exception) {
                envelope(500, e.toString(), null)
            }
            return if (request.getHeader("Not") == "1") response else encryptData(request, response)
        }
    }

    /**
     * The app asks for encrypted data unless it sends "Not: 1" (its response-encryption switch):
     * a success envelope's "data" then goes as Base64 text of a random IV and the AES/CBC cipher
     * text of its JSON, keyed by the first 16 bytes of SHA-256 of the app's package name.
     */
    private fun encryptData(request: RecordedRequest, response: MockResponse): MockResponse {
        val packageName = request.requestUrl?.queryParameter("packageName") ?: return response
        val envelope = try {
            JsonParser.parseString(response.getBody()?.clone()?.readUtf8() ?: return response).asJsonObject
        } catch (e: Exception) {
            return response
        }
        val data = envelope.get("data")
        if (envelope.get("code")?.asInt != 200 || data == null || data.isJsonNull) return response
        val key = java.security.MessageDigest.getInstance("SHA-256").digest(packageName.toByteArray()).copyOf(16)
        val iv = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
        val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.spec.SecretKeySpec(key, "AES"), javax.crypto.spec.IvParameterSpec(iv))
        val text = java.util.Base64.getEncoder().encodeToString(iv + cipher.doFinal(gson.toJson(data).toByteArray()))
        envelope.addProperty("data", text)
        return response.setBody(gson.toJson(envelope))
    }

    private fun route(method: String, path: String, request: RecordedRequest): MockResponse {
        return when ("$method $path") {
            "GET /app/config/index" -> ok(homeConfig(request))
            "GET /app/config/tools" -> ok(configData("tools"))
            "GET /app/config/mine" -> ok(configData("mine"))
            "GET /app/config/comic" -> ok(configData("comic"))
            "POST /app/config/segment" -> ok(cutoutBackgrounds(jsonBody(request)?.string("type")))
            "POST /app/feature/auth" -> featureAuth(request)
            "POST /app/upload/index" -> upload(request)
            "POST /app/task/queryRecord" -> queryRecord(request)
            "POST /app/feature/segment" -> submitTask(request, png = true) { img, _ -> ImageOps.cutout(img) }
            "POST /app/feature/fix" -> submitTask(request) { img, _ -> ImageOps.autoLevels(img) }
            "POST /app/feature/clear" -> submitTask(request) { img, _ -> ImageOps.sharpen(img) }
            "POST /app/feature/watermark", "POST /app/feature/remove" ->
                submitTask(request) { img, body -> ImageOps.inpaint(img, loadMask(body)) }
            "POST /app/feature/comic" -> submitTask(request) { img, body -> ImageOps.comic(img, body.long("style") ?: 1L) }
            "GET /app/user/info" -> userInfo(request, register = false)
            "GET /app/user/login" -> userInfo(request, register = true)
            "POST /app/user/logout" -> ok(null)
            "GET /app/vip/needReport" -> needReport(request)
            "POST /app/vip/finishReport" -> finishReport(request)
            else -> if (method == "GET" && (path.startsWith("/h5/") || path.startsWith("/agreement/"))) {
                // The H5 pages (VIP, customer service) and the agreements the app opens by URL.
                MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><head><meta charset=\"utf-8\"></head><body><h1>${path.substringAfterLast('/')}</h1></body></html>")
            } else {
                envelope(404, "接口不存在: $method $path", null).setResponseCode(404)
            }
        }
    }

    /**
     * The user of the Scan-Ticket header (a ticket the user center issued); a first login registers
     * the ticket as a user who is not VIP. VIP only as a test sets it in [state].
     */
    private fun userInfo(request: RecordedRequest, register: Boolean): MockResponse {
        val ticket = request.getHeader("Scan-Ticket")
        if (ticket.isNullOrEmpty()) return envelope(401, "请先登录", null)
        val user = state.users[ticket] ?: (if (register) state.addUser(ticket, false) else null)
            ?: return envelope(401, "请先登录", null)
        return ok(mapOf(
            "uid" to "uid-$ticket", "userNo" to "No.$ticket", "passid" to ticket.hashCode().and(0xFFFFFF),
            "nickname" to "用户$ticket", "avatar" to "", "vipPlan" to if (user.vip) "年度会员" else "",
            "vipStatus" to if (user.vip) 1 else 0, "vipStartDate" to "", "vipEndDate" to "",
        ))
    }

    private fun featureAuth(request: RecordedRequest): MockResponse {
        val type = jsonBody(request)?.string("type")
        if (type.isNullOrEmpty() || type in state.freeTypes) return ok(emptyMap<String, Any>())
        if (state.trialMode && request.getHeader("Trialmode") == "true") return ok(emptyMap<String, Any>())
        val user = request.getHeader("Scan-Ticket")?.let { state.users[it] }
            ?: return envelope(401, "请先登录", null)
        if (!user.vip) return envelope(403, "开通会员即可使用该功能", null)
        return ok(emptyMap<String, Any>())
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val contentType = request.getHeader("Content-Type")?.toMediaTypeOrNull()
        val boundary = contentType?.parameter("boundary")
        if (contentType?.type != "multipart" || boundary == null) return envelope(400, "需要 multipart 上传", null)
        var fileBytes: ByteArray? = null
        var fileName: String? = null
        var partType: String? = null
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = DISPOSITION_NAME.find(disposition)?.groupValues?.get(1)
                if (name == "file") {
                    fileName = DISPOSITION_FILENAME.find(disposition)?.groupValues?.get(1)
                    partType = part.headers["Content-Type"]
                    fileBytes = part.body.readByteArray()
                } else {
                    part.body.readByteArray()
                }
            }
        }
        val bytes = fileBytes
        if (bytes == null || bytes.isEmpty()) return envelope(400, "缺少文件", null)
        val extension = fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.length in 1..5 }
            ?: partType?.toMediaTypeOrNull()?.subtype?.takeIf { it != "*" }
            ?: "bin"
        return ok(mapOf("file" to storeFile(bytes, extension)))
    }

    private fun submitTask(
        request: RecordedRequest,
        png: Boolean = false,
        operation: (java.awt.image.BufferedImage, JsonObject) -> java.awt.image.BufferedImage,
    ): MockResponse {
        val body = jsonBody(request) ?: return envelope(400, "参数错误", null)
        val input = readFile(body.string("file")) ?: return envelope(400, "文件不存在", null)
        val task = BackendState.Task(UUID.randomUUID().toString(), body.string("type"))
        state.tasks[task.taskId] = task
        val work = Runnable {
            task.status = BackendState.STATUS_PROCESSING
            val image = ImageOps.decode(input)
            if (image == null || task.type in state.failingTypes) {
                task.status = BackendState.STATUS_FAILED
            } else {
                val encoded = ImageOps.encode(operation(image, body), png || isPng(input))
                task.result = storeFile(encoded.bytes, encoded.extension)
                task.status = BackendState.STATUS_OK
            }
        }
        val async = body.get("async")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
        if (!async) {
            work.run()
            if (task.status != BackendState.STATUS_OK) return envelope(500, "图片处理失败", null)
            return ok(mapOf("taskId" to task.taskId, "sync" to true, "result" to task.result))
        }
        worker.execute {
            try {
                work.run()
            } catch (e: Exception) {
                task.status = BackendState.STATUS_FAILED
            }
        }
        return ok(mapOf("taskId" to task.taskId, "sync" to false, "result" to null))
    }

    private fun loadMask(body: JsonObject): java.awt.image.BufferedImage? =
        readFile(body.string("mask"))?.let { ImageOps.decode(it) }

    private fun queryRecord(request: RecordedRequest): MockResponse {
        val ids = jsonBody(request)?.get("taskIds")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: return envelope(400, "参数错误", null)
        val tasks = ids.map { it.asString }.map { id ->
            val task = state.tasks[id]
            mapOf(
                "taskId" to id,
                "status" to (task?.status ?: BackendState.STATUS_FAILED),
                "result" to task?.result,
            )
        }
        return ok(mapOf("tasks" to tasks))
    }

    private fun needReport(request: RecordedRequest): MockResponse {
        val ticket = request.getHeader("Scan-Ticket")
        val list = state.orders.filter { !it.reported && (it.ticket == null || it.ticket == ticket) }.map {
            mapOf(
                "orderNo" to it.orderNo, "amount" to it.amount, "payAt" to it.payAt,
                "vipType" to it.vipType, "source" to it.source, "isFirst" to if (it.isFirst) "1" else "0",
                "tabType" to it.tabType, "isLimitedTime" to if (it.limitedTime != null) "1" else "0",
                "limitedTime" to (it.limitedTime ?: ""),
            )
        }
        return ok(mapOf("orderList" to list))
    }

    private fun finishReport(request: RecordedRequest): MockResponse {
        val orderNo = jsonBody(request)?.string("orderNo") ?: return envelope(400, "参数错误", null)
        val order = state.orders.firstOrNull { it.orderNo == orderNo } ?: return envelope(404, "订单不存在", null)
        order.reported = true
        return ok(emptyMap<String, Any>())
    }

    // ------------------------------------------------------------------------------ config

    /**
     * The home config of data/config/index.json, with the contact, filing number and trial that a
     * test set in [state].
     */
    private fun homeConfig(request: RecordedRequest): JsonObject {
        val origin = "https://" + (request.getHeader("Host") ?: hostFor(ONLINE_ENV))
        val config = configData("index", origin).asJsonObject
        state.qq?.let { config.getAsJsonObject("contact").addProperty("qq", it) }
        state.beianNo?.let { config.getAsJsonObject("beian").addProperty("no", it) }
        config.addProperty("trialMode", state.trialMode)
        config.addProperty("trialTime", state.trialTimeSeconds)
        return config
    }

    /** The backgrounds of data/config/segment.json for a cut-out type ("*": any other type). */
    private fun cutoutBackgrounds(type: String?): JsonElement {
        val byType = configData("segment").asJsonObject
        return byType.get(type.orEmpty()) ?: byType.get("*")
    }

    /**
     * A config answer from data/config/[name].json, its image URLs ("{{static}}") pointing at the
     * file server and its own pages ("{{origin}}") at the requested host.
     */
    private fun configData(name: String, origin: String = "https://" + hostFor(ONLINE_ENV)): JsonElement {
        val text = dataFile("config/$name.json")?.toString(Charsets.UTF_8) ?: error("no config data: $name")
        return JsonParser.parseString(text.replace("{{static}}", fileBaseUrl + "static/").replace("{{origin}}", origin))
    }

    private fun dataFile(path: String): ByteArray? =
        BackendServer::class.java.getResourceAsStream("/backend/$path")?.use { it.readBytes() }

    // ------------------------------------------------------------------------------- files

    private inner class FileDispatcher : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val path = (request.path ?: "/").substringBefore('?')
            if (path.startsWith("/files/")) {
                val bytes = readFile(path) ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", mimeOf(path)).setBody(Buffer().write(bytes))
            }
            val name = path.removePrefix("/static/")
            if (path.startsWith("/static/") && name.matches(STATIC_NAME)) {
                val bytes = dataFile("static/$name") ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", mimeOf(path)).setBody(Buffer().write(bytes))
            }
            return MockResponse().setResponseCode(404)
        }
    }

    // ------------------------------------------------------------------------------ helpers

    private fun ok(data: Any?): MockResponse = envelope(200, "success", data)

    private fun envelope(code: Int, message: String, data: Any?): MockResponse =
        MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(mapOf("code" to code, "message" to message, "data" to data)))

    private fun jsonBody(request: RecordedRequest): JsonObject? = try {
        val element: JsonElement = JsonParser.parseString(request.body.clone().readUtf8())
        if (element.isJsonObject) element.asJsonObject else null
    } catch (e: Exception) {
        null
    }

    private fun JsonObject.string(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.long(key: String): Long? = get(key)?.takeIf { !it.isJsonNull }?.asLong

    private fun isPng(bytes: ByteArray): Boolean =
        bytes.size > 4 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()

    private fun mimeOf(path: String): String = when (path.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        else -> "application/octet-stream"
    }

    companion object {
        const val ONLINE_ENV = "online"

        /**
         * One CA for every server started in this class loader: the app keeps the OkHttp client
         * (and so the trust manager) it built first, and later servers stay trusted.
         */
        private val rootCertificate: HeldCertificate by lazy {
            HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Backend stand-in CA")
                .build()
        }

        /** Environments whose host names the certificate covers besides the online one. */
        val DEFAULT_ENVS = listOf("test", "dev", "beta", "pre", "local", "backend")

        private val DISPOSITION_NAME = Regex("""\bname="([^"]*)"""")
        private val DISPOSITION_FILENAME = Regex("""\bfilename="([^"]*)"""")

        private val STATIC_NAME = Regex("""[A-Za-z0-9_]+\.png""")

        /** The app's API host for an environment, as ScanHostConfig builds it. */
        @JvmStatic
        fun hostFor(env: String?): String =
            if (env.isNullOrEmpty() || env == ONLINE_ENV) "scan.service.example" else "scan.$env.staging.example"
    }
}
