// Stand-in for the app's backend, which can't be had here: a small HTTP server (the JDK's
// com.sun.net.httpserver) that answers the routes the app calls (index.php?r=<route>, form fields,
// JSON or multipart bodies) from the in-memory Store, and serves the files it names: uploaded
// photos, placeholder brand/type images, and PDFs it writes with PDFBox.
// Start: mvn -q -f stubs/backend/pom.xml compile exec:java [-Dport=8080]; the app then runs with
// the system property digitalog.base_url=http://127.0.0.1:8080/app/
package backendstub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import javax.imageio.ImageIO

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

class BackendServer(port: Int = 0) {
    var store = Store.load()
    /** The routes asked for, in order (index.php?r=...), so a run can tell what the app sent. */
    val routes: MutableList<String> = CopyOnWriteArrayList()
    /** Routes answered with HTTP 500 instead, so a run can see how the app takes a server error. */
    val failing: MutableSet<String> = CopyOnWriteArraySet()
    private val gson = Gson()
    private val files: File = Files.createTempDirectory("digitalog-backend").toFile()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl: String get() = "http://127.0.0.1:" + server.address.port + "/app/"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it, "backend-stub").apply { isDaemon = true } }
        server.createContext("/app/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", (e.toString()).toByteArray())
            }
        }
    }

    fun start(): BackendServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/app/").trimStart('/')
        if (path != "index.php") {
            serveFile(exchange, path)
            return
        }
        val query = parseForm(exchange.requestURI.rawQuery)
        routes.add(query["r"] ?: "")
        val body = exchange.requestBody.readBytes()
        if (query["r"] in failing) return send(exchange, 500, "text/plain", "Server error".toByteArray())
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(String(body)) else emptyMap()
        val s = store
        val answer: Any? = when (query["r"]) {
            "Apiv1user/login" -> s.login(form["username"], form["password"])
            "Apiv1user/employeesearch" -> s.searchEmployees(form["term"], form["country_id"], form["location_id"])
            "Apiv1user/employee" -> s.employeeByCode(form["code"])
            "apimaster/catgory" -> s.categories()
            "apimaster/subcatgory" -> s.subCategories(form["id"])
            "Apiv1user/assetsearch" ->
                s.searchAssets(form["term"], form["country_id"], form["location_id"], form["category_id"], form["sub_category"])
            "apiequipment/loadVehicleByNumber" -> s.vehicleByNumber(form["vehicle_num"])
            "Apivehicle/locationmaster" -> s.vehicleLocations()
            "Apivehicle/DeliveryLocationmaster" -> s.deliveryLocations()
            "apivehicle/loadVehicleCurrentStatus" -> s.currentStatus(form["id"])
            "apivehicle/saveVehicleLog" -> s.saveLog(gson.fromJson(String(body), Log::class.java))
            "apivehicle/LogList" -> s.logList(form["term"])
            "apivehicle/saveExpense" -> s.saveExpense(gson.fromJson(String(body), Expense::class.java))
            "Apivehicle/TodayExpense" -> s.todayExpenses(form["id"])
            "apivehicle/checklist" -> s.questions(form["id"])
            "apivehicle/SaveAnswer" -> s.saveAnswers(gson.fromJson(String(body), DailyCheckList::class.java))
            "apivehicle/LastAnswer" -> s.lastAnswers(form["id"])
            "apivehicle/imageupload" -> upload(contentType, body, "dailychecklist")
            "apiservicerequest/Fileupload" -> upload(contentType, body, "upload/service_request")
            "Apiv1user/PackingBrand" -> s.packingBrands().map { mapOf("id" to it.id, "img_url" to image(exchange, "brand", it)) }
            "Apiv1user/PackingFromBrand" -> s.packingItems(form["id"]).map { mediaJson(exchange, it) }
            "Apiv1user/ImsDocumentType" -> s.imsTypes().map { mapOf("id" to it.id, "name" to it.name, "image_url" to image(exchange, "ims", it)) }
            "Apiv1user/ImsItem" -> s.imsItems(form["id"]).map { mediaJson(exchange, it) }
            "Apiv1user/SaveEmployeeMedia" -> s.saveMediaView(form["packing_id"], form["emp_id"], form["type"])
            "apiservicerequest/save" -> saveRequest(gson.fromJson(String(body), JsonObject::class.java))
            "apiservicerequest/SaveDetails" -> {
                val json = gson.fromJson(String(body), JsonObject::class.java)
                s.saveRequestDetails(json.text("id"), details(json))
            }
            "apiservicerequest/getlist" -> s.requests(form["term"], form["country_id"], form["location_id"])
            "Apiservicerequest/generatepdf" -> {
                val lines = s.requestReport(query["id"])
                if (lines == null) {
                    send(exchange, 404, "text/plain", "No such request".toByteArray())
                } else {
                    exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"service_request_" + query["id"] + ".pdf\"")
                    send(exchange, 200, "application/pdf", pdf(lines))
                }
                return
            }
            else -> null
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", ("Unknown route " + query["r"]).toByteArray())
        } else {
            send(exchange, 200, "application/json", gson.toJson(answer).toByteArray())
        }
    }

    private fun JsonObject.text(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun details(json: JsonObject) = RequestDetails(json.text("details"), json.text("file_name"), json.text("created_by"))

    private fun saveRequest(json: JsonObject): Map<String, Any> {
        val header = json.getAsJsonObject("header")
        val details = json.getAsJsonObject("details")
        return store.saveRequest(header.text("counrtry_id"), header.text("location_id"), header.text("asset_id"), header.text("notify_emp"), details(details))
    }

    private fun mediaJson(exchange: HttpExchange, item: Media) = mapOf(
        "id" to item.id, "name" to item.name, "type" to item.type, "youtube" to item.youtube,
        "pdf" to (if (item.type == "D") base(exchange) + "sop/" + item.id + ".pdf" else "")
    )

    private fun image(exchange: HttpExchange, kind: String, item: Named) = base(exchange) + "images/" + kind + "_" + item.id + ".png"

    private fun base(exchange: HttpExchange) = "http://" + exchange.requestHeaders.getFirst("Host") + "/app/"

    /** Stores the multipart part "upload" under a new unique name in folder. */
    private fun upload(contentType: String, body: ByteArray, folder: String): Map<String, Any> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        val part = multipartPart(body, boundary, "upload") ?: return mapOf("status" to false, "message" to "No file")
        val extension = part.first.substringAfterLast('.', "jpg")
        val name = UUID.randomUUID().toString().replace("-", "") + "." + extension
        val target = File(files, "$folder/$name")
        target.parentFile.mkdirs()
        target.writeBytes(part.second)
        return mapOf("status" to true, "message" to name)
    }

    /** The file name and bytes of the named part of a multipart/form-data body. */
    private fun multipartPart(body: ByteArray, boundary: String, name: String): Pair<String, ByteArray>? {
        if (boundary.isEmpty()) return null
        val text = String(body, Charsets.ISO_8859_1)
        for (section in text.split("--$boundary")) {
            val headerEnd = section.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = section.substring(0, headerEnd)
            if (!headers.contains("name=\"$name\"")) continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: name
            val content = section.substring(headerEnd + 4).removeSuffix("\r\n")
            return fileName to content.toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }

    private fun serveFile(exchange: HttpExchange, path: String) {
        val brandOrType = Regex("images/(brand|ims)_(\\w+)\\.png").matchEntire(path)
        val sop = Regex("sop/(\\w+)\\.pdf").matchEntire(path)
        // The app's photo gallery reads every upload, service requests' too, from dailychecklist/<name>.
        val uploaded = File(files, path).takeIf { it.isFile || !path.startsWith("dailychecklist/") }
            ?: File(files, "upload/service_request/" + path.removePrefix("dailychecklist/"))
        when {
            brandOrType != null -> {
                val (kind, id) = brandOrType.destructured
                val item = (if (kind == "brand") store.packingBrands() else store.imsTypes()).firstOrNull { it.id == id }
                if (item != null) send(exchange, 200, "image/png", placeholderImage(id.hashCode())) else send(exchange, 404, "text/plain", ByteArray(0))
            }
            sop != null -> {
                val item = store.media(sop.groupValues[1])
                if (item != null && item.type == "D") {
                    send(exchange, 200, "application/pdf", pdf(listOf(item.name, "", "Standard operating procedure " + item.id)))
                } else {
                    send(exchange, 404, "text/plain", ByteArray(0))
                }
            }
            (path.startsWith("dailychecklist/") || path.startsWith("upload/service_request/")) && !path.contains("..") && uploaded.isFile ->
                send(exchange, 200, "image/" + uploaded.extension, uploaded.readBytes())
            else -> send(exchange, 404, "text/plain", ("Not found: $path").toByteArray())
        }
    }

    /** A plain placeholder: one solid colour a seed. */
    private fun placeholderImage(seed: Int): ByteArray {
        val image = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor(Math.floorMod(seed * 67, 360) / 360f, 0.6f, 0.8f)
        g.fillRect(0, 0, image.width, image.height)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    private fun pdf(lines: List<String>): ByteArray {
        PDDocument().use { document ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for (pageLines in lines.chunked(40)) {
                val page = PDPage()
                document.addPage(page)
                PDPageContentStream(document, page).use { content ->
                    content.beginText()
                    content.setFont(font, 11f)
                    content.setLeading(16f)
                    content.newLineAtOffset(50f, 740f)
                    for (line in pageLines) {
                        content.showText(line.map { if (it.code in 32..126) it else '?' }.joinToString(""))
                        content.newLine()
                    }
                    content.endText()
                }
            }
            val out = ByteArrayOutputStream()
            document.save(out)
            return out.toByteArray()
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?): Map<String, String> =
        (text ?: "").split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
}

fun main(args: Array<String>) {
    val port = (args.firstOrNull() ?: System.getProperty("port", "8080")).toInt()
    val server = BackendServer(port).start()
    println("Backend stand-in listening at " + server.baseUrl)
    Thread.currentThread().join()
}
