// Stand-in for the app's backend (see BackendServer.kt): the in-memory store behind the routes,
// seeded from seed.json, with the rules the app's callers rely on.
package backendstub

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

class Permission(
    var employee_listing_menu: Int = 0, var assets_listing_menu: Int = 0, var assets_menu: Int = 0,
    var servicerequest_add: Int = 0, var servicerequest_edit: Int = 0, var packaging_menu: Int = 0,
    var packaging_list: Int = 0, var inspection_add: Int = 0, var update_inspection: Int = 0
)

class User(var username: String = "", var password: String = "", var userId: String = "", var displayName: String = "",
           var permission: Permission = Permission())

class Employee(
    var id: String = "", var code: String = "", var name: String = "", var country_id: String = "", var country_code: String = "",
    var country_name: String = "", var location_id: String = "", var location_code: String = "", var dept: String = "",
    var phone_no: String = "", var email: String = "", var fire: Boolean = false, var first_aid: Boolean = false,
    var fork_lift: Boolean = false
)

class Named(var id: String = "", var name: String = "", var category_id: String = "")

class Vehicle(
    var id: String = "", var asset_no: String = "", var brand_details: String = "", var model_no: String = "",
    var description: String = "", var category_id: String = "", var sub_category_id: String = "", var country_id: String = "",
    var location_id: String = "", var last_reading: Int = 0, var last_location_id: String = ""
)

class Log(
    var id: String = "", var asset_id: String = "", var empl_id: String = "", var staff_id: String = "",
    var start_reading: String = "", var start_date: String = "", var end_reading: String = "", var end_date: String = "",
    var from_id: String = "", var to_id: String = "", var delivery_id: String = "", var returned: Boolean = false
)

class Expense(var id: Int = 0, var emp_id: String = "", var asset_id: String = "", var notes: String = "",
              var amount: String = "", var created_id: String = "", var employee: String = "", var date: String = "")

class Question(var question_id: Int = 0, var question: String = "", var sub_category_id: String = "")

class Answer(var question_id: Int = 0, var question: String = "", var answer: Boolean = true, var comment: String = "",
             var check_list_id: Int = 0)

class Photo(var id: Int = 0, var fileName: String = "", var url: String = "")

class DailyCheckList(var created_by: String = "", var equipment_id: String = "", var date: String = "", var created: String = "",
                     var answer: List<Answer> = emptyList(), var photo: List<Photo> = emptyList())

class Media(var id: String = "", var parent_id: String = "", var name: String = "", var type: String = "", var youtube: String = "")

class MediaView(val packing_id: String, val emp_id: String, val type: String, val date: String)

class RequestDetails(var details: String = "", var file_name: String = "", var created_by: String = "", var date: String = "")

class ServiceRequest(
    var id: String = "", var country_id: String = "", var location_id: String = "", var asset_id: String = "",
    var notify_emp: String = "", var user_id: String = "", var request_date: String = "", var last_date: String = "",
    var details: MutableList<RequestDetails> = mutableListOf()
)

class Seed(
    var users: List<User> = emptyList(), var employees: List<Employee> = emptyList(), var categories: List<Named> = emptyList(),
    var subcategories: List<Named> = emptyList(), var vehicles: List<Vehicle> = emptyList(),
    var vehicle_locations: List<Named> = emptyList(), var delivery_locations: List<Named> = emptyList(),
    var logs: MutableList<Log> = mutableListOf(), var checklist: List<Question> = emptyList(),
    var packing_brands: List<Named> = emptyList(), var packing_items: List<Media> = emptyList(),
    var ims_types: List<Named> = emptyList(), var ims_items: List<Media> = emptyList(),
    var service_requests: MutableList<ServiceRequest> = mutableListOf()
)

/** Country names and codes of the ids the app's own country list uses. */
private val COUNTRIES = mapOf(
    "14" to ("Bahrain" to "BH"), "45" to ("Egypt" to "EG"), "153" to ("Group Logistics" to "AE"), "72" to ("India" to "IN"),
    "81" to ("Jordan" to "JO"), "87" to ("Kuwait" to "KW"), "89" to ("Lebanon" to "LB"), "112" to ("Qatar" to "QA"),
    "114" to ("Saudi Arabia" to "SA"), "130" to ("United Arab Emirates" to "AE")
)

/** Location names of the ids the app's own location list uses. */
private val LOCATIONS = mapOf(
    "1" to "DIP - W/H", "2" to "Jeddah - W/H", "3" to "JAFZA - Main W/H", "4" to "Doha - W/H", "5" to "Cairo Airport - W/H",
    "6" to "Cairo - W/H", "7" to "Bhiwandi Warehouse", "8" to "Riyadh - W/H", "9" to "Al Khobar - W/H", "10" to "Doha Office",
    "11" to "Sulaibiya - W/H", "12" to "Sitra", "14" to "CGR - W/H", "15" to "Amman", "16" to "Beirut", "17" to "Group Logistics",
    "18" to "Dubai - D3 Office"
)

fun today(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** "" and "0" filter nothing; anything else must equal the value. */
private fun matches(filter: String?, value: String): Boolean = filter.isNullOrEmpty() || filter == "0" || filter == value

private fun contains(value: String, term: String?): Boolean = term.isNullOrEmpty() || value.contains(term, ignoreCase = true)

class Store(private val seed: Seed) {
    private val views = mutableListOf<MediaView>()
    private val expenses = mutableListOf<Expense>()
    private val answers = mutableMapOf<String, DailyCheckList>()

    companion object {
        fun load(): Store {
            val text = Store::class.java.getResourceAsStream("seed.json")!!.bufferedReader().use { it.readText() }
            return Store(Gson().fromJson(text, Seed::class.java))
        }
    }

    // ---- users and employees

    @Synchronized
    fun login(username: String?, password: String?): Map<String, Any> {
        val user = seed.users.firstOrNull { it.username == username && it.password == password }
            ?: return mapOf("status" to "0", "userId" to "", "displayName" to "", "permission" to Permission())
        return mapOf("status" to "1", "userId" to user.userId, "displayName" to user.displayName, "permission" to user.permission)
    }

    @Synchronized
    fun searchEmployees(term: String?, countryId: String?, locationId: String?): List<Employee> =
        seed.employees.filter {
            (contains(it.code, term) || contains(it.name, term)) && matches(countryId, it.country_id) && matches(locationId, it.location_id)
        }

    @Synchronized
    fun employeeByCode(code: String?): Map<String, String> {
        val employee = seed.employees.firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) }
        return mapOf("id" to (employee?.id ?: ""), "name" to (employee?.name ?: ""))
    }

    private fun employee(id: String?) = seed.employees.firstOrNull { it.id == id }

    private fun userName(userId: String?) =
        seed.users.firstOrNull { it.userId == userId }?.displayName ?: employee(userId)?.name ?: ""

    // ---- assets

    @Synchronized
    fun categories(): List<Map<String, Any>> = seed.categories.map { mapOf("id" to it.id.toInt(), "name" to it.name) }

    @Synchronized
    fun subCategories(categoryId: String?): List<Map<String, Any>> =
        seed.subcategories.filter { it.category_id == categoryId }.map { mapOf("id" to it.id.toInt(), "name" to it.name) }

    private fun vehicle(id: String?) = seed.vehicles.firstOrNull { it.id == id }

    private fun openLog(vehicleId: String) = seed.logs.lastOrNull { it.asset_id == vehicleId && !it.returned }

    private fun subCategory(id: String) = seed.subcategories.firstOrNull { it.id == id }?.name ?: ""

    private fun vehicleLocation(id: String) = seed.vehicle_locations.firstOrNull { it.id == id }?.name ?: ""

    /** A vehicle as the app's Vehicle model reads it, with availability taken from its open log. */
    private fun vehicleJson(v: Vehicle): Map<String, Any> {
        val open = openLog(v.id)
        val country = COUNTRIES[v.country_id]
        return mapOf(
            "id" to v.id, "asset_no" to v.asset_no, "brand_details" to v.brand_details, "model_no" to v.model_no,
            "description" to v.description, "category" to (seed.categories.firstOrNull { it.id == v.category_id }?.name ?: ""),
            "sub_category" to subCategory(v.sub_category_id), "sub_category_id" to v.sub_category_id,
            "country" to (country?.first ?: ""), "code" to (country?.second ?: ""), "location" to (LOCATIONS[v.location_id] ?: ""),
            "last_reading" to v.last_reading, "last_location_id" to v.last_location_id,
            "last_location" to (if (open != null) vehicleLocation(open.from_id) else ""),
            "created_by" to (if (open != null) employee(open.empl_id)?.let { it.code + "-" + it.name } ?: "" else ""),
            "returned" to (open == null), "log_id" to (open?.id ?: "0")
        )
    }

    @Synchronized
    fun searchAssets(term: String?, countryId: String?, locationId: String?, categoryId: String?, subCategoryId: String?) =
        seed.vehicles.filter {
            (contains(it.asset_no, term) || contains(it.description, term)) && matches(countryId, it.country_id) &&
                matches(locationId, it.location_id) && matches(categoryId, it.category_id) && matches(subCategoryId, it.sub_category_id)
        }.map { vehicleJson(it) }

    @Synchronized
    fun vehicleByNumber(number: String?): Map<String, Any?> {
        val v = seed.vehicles.firstOrNull { it.asset_no.equals(number?.trim(), ignoreCase = true) }
        return mapOf("data" to v?.let { vehicleJson(it) }, "status" to (v != null))
    }

    @Synchronized
    fun vehicleLocations() = seed.vehicle_locations.map { mapOf("id" to it.id, "name" to it.name) }

    @Synchronized
    fun deliveryLocations() = seed.delivery_locations.map { mapOf("id" to it.id, "name" to it.name) }

    // ---- trip logs

    /** A log as the app's VehicleLog model reads it, with the names of its ids. */
    private fun logJson(log: Log): Map<String, Any> {
        val v = vehicle(log.asset_id)
        val driver = employee(log.empl_id)
        return mapOf(
            "id" to log.id, "asset_id" to log.asset_id, "empl_id" to log.empl_id, "employee_code" to (driver?.code ?: ""),
            "employee_name" to (driver?.name ?: ""), "staff_id" to log.staff_id, "staff_name" to (employee(log.staff_id)?.name ?: ""),
            "start_reading" to log.start_reading, "start_date" to log.start_date, "end_reading" to log.end_reading,
            "end_date" to log.end_date, "returned" to log.returned, "from_id" to log.from_id, "from_name" to vehicleLocation(log.from_id),
            "to_id" to log.to_id, "to_name" to vehicleLocation(log.to_id), "delivery_id" to log.delivery_id,
            "delivery_name" to (seed.delivery_locations.firstOrNull { it.id == log.delivery_id }?.name ?: ""),
            "asset_no" to (v?.asset_no ?: ""), "description" to (v?.description ?: ""),
            "sub_category_id" to (v?.sub_category_id ?: ""), "sub_category" to subCategory(v?.sub_category_id ?: "")
        )
    }

    @Synchronized
    fun logList(term: String?): List<Map<String, Any>> =
        seed.logs.filter { contains(vehicle(it.asset_id)?.asset_no ?: "", term) }.map { logJson(it) }

    /** The vehicle's open log, or a new one that starts where the vehicle last stopped. */
    @Synchronized
    fun currentStatus(vehicleId: String?): Map<String, Any> {
        val v = vehicle(vehicleId)
        val open = v?.let { openLog(it.id) }
        if (open != null) {
            return mapOf("status" to true, "data" to logJson(open))
        }
        val start = Log(asset_id = vehicleId ?: "", start_reading = (v?.last_reading ?: 0).toString(), from_id = v?.last_location_id ?: "")
        return mapOf("status" to false, "data" to logJson(start))
    }

    /** An empty id starts a trip, any other closes that open log and moves the vehicle on. */
    @Synchronized
    fun saveLog(log: Log): Map<String, Any> {
        val v = vehicle(log.asset_id) ?: return status(false, "Unknown vehicle")
        if (log.id.isEmpty()) {
            if (openLog(v.id) != null) return status(false, "Vehicle is already on a trip")
            if (employee(log.empl_id) == null) return status(false, "Unknown employee")
            val reading = log.start_reading.toIntOrNull() ?: return status(false, "Invalid reading")
            if (reading < v.last_reading) return status(false, "Reading below " + v.last_reading)
            val id = ((seed.logs.maxOfOrNull { it.id.toInt() } ?: 0) + 1).toString()
            seed.logs.add(Log(id, v.id, log.empl_id, log.staff_id, log.start_reading, log.start_date.ifEmpty { now() },
                from_id = log.from_id, delivery_id = log.delivery_id, returned = false))
            return status(true, id)
        }
        val open = seed.logs.firstOrNull { it.id == log.id && !it.returned } ?: return status(false, "No open log " + log.id)
        val end = log.end_reading.toIntOrNull() ?: return status(false, "Invalid reading")
        if (end < (open.start_reading.toIntOrNull() ?: 0)) return status(false, "Reading below " + open.start_reading)
        open.end_reading = log.end_reading
        open.end_date = log.end_date.ifEmpty { now() }
        open.to_id = log.to_id
        open.returned = true
        v.last_reading = end
        v.last_location_id = log.to_id
        return status(true, open.id)
    }

    // ---- expenses

    @Synchronized
    fun saveExpense(expense: Expense): Map<String, Any> {
        if (vehicle(expense.asset_id) == null) return status(false, "Unknown vehicle")
        val amount = expense.amount.toDoubleOrNull()
        if (amount == null || amount <= 0) return status(false, "Invalid amount")
        expense.id = expenses.size + 1
        expense.date = today()
        expense.employee = employee(expense.emp_id)?.name ?: ""
        expenses.add(expense)
        return status(true, expense.id.toString())
    }

    @Synchronized
    fun todayExpenses(vehicleId: String?) = expenses.filter { it.asset_id == vehicleId && it.date == today() }
        .map { mapOf("id" to it.id, "amount" to it.amount, "notes" to it.notes, "employee" to it.employee, "date" to it.date) }

    // ---- daily checklist

    @Synchronized
    fun questions(subCategoryId: String?) = seed.checklist.filter { it.sub_category_id == subCategoryId }
        .map { Answer(it.question_id, it.question) }

    @Synchronized
    fun saveAnswers(list: DailyCheckList): Map<String, Any> {
        if (vehicle(list.equipment_id) == null || list.answer.isEmpty()) return status(false, "Nothing to save")
        list.date = now()
        list.created = list.date
        list.photo = list.photo.filter { it.fileName.isNotEmpty() }
        answers[list.equipment_id] = list
        return status(true, list.date)
    }

    @Synchronized
    fun lastAnswers(equipmentId: String?): DailyCheckList = answers[equipmentId] ?: DailyCheckList(equipment_id = equipmentId ?: "")

    // ---- SOP media

    @Synchronized
    fun packingBrands() = seed.packing_brands

    @Synchronized
    fun packingItems(brandId: String?) = seed.packing_items.filter { it.parent_id == brandId }

    @Synchronized
    fun imsTypes() = seed.ims_types

    @Synchronized
    fun imsItems(typeId: String?) = seed.ims_items.filter { it.parent_id == typeId }

    @Synchronized
    fun media(id: String?) = (seed.packing_items + seed.ims_items).firstOrNull { it.id == id }

    @Synchronized
    fun saveMediaView(packingId: String?, employeeId: String?, type: String?): Map<String, Any> {
        if (media(packingId) == null || employee(employeeId) == null) return status(false, "Unknown employee or media")
        views.add(MediaView(packingId!!, employeeId!!, type ?: "", now()))
        return status(true, views.size.toString())
    }

    @Synchronized
    fun mediaViews(): List<MediaView> = views.toList()

    // ---- service requests

    @Synchronized
    fun saveRequest(country: String, location: String, assetId: String, notify: String, details: RequestDetails): Map<String, Any> {
        if (vehicle(assetId) == null) return status(false, "Unknown asset")
        val id = ((seed.service_requests.maxOfOrNull { it.id.toInt() } ?: 0) + 1).toString()
        details.date = today()
        seed.service_requests.add(ServiceRequest(id, country, location, assetId, notify, details.created_by, today(), today(), mutableListOf(details)))
        return status(true, id)
    }

    @Synchronized
    fun saveRequestDetails(requestId: String?, details: RequestDetails): Map<String, Any> {
        val request = seed.service_requests.firstOrNull { it.id == requestId } ?: return status(false, "Unknown request")
        if (details.details.isBlank()) return status(false, "Details is empty")
        details.date = today()
        request.details.add(details)
        request.last_date = details.date
        return status(true, request.id)
    }

    private fun requestJson(r: ServiceRequest): Map<String, String> {
        val v = vehicle(r.asset_id)
        return mapOf(
            "id" to r.id, "asset_id" to r.asset_id, "AssetName" to (v?.let { it.asset_no + " " + it.brand_details + " " + it.description } ?: ""),
            "category_id" to (v?.category_id ?: ""), "CategoryName" to (seed.categories.firstOrNull { it.id == v?.category_id }?.name ?: ""),
            "subcategory_id" to (v?.sub_category_id ?: ""), "SubCategoryName" to subCategory(v?.sub_category_id ?: ""),
            "country_code" to (COUNTRIES[r.country_id]?.second ?: ""), "location" to (LOCATIONS[r.location_id] ?: ""),
            "request_date" to r.request_date, "last_date" to r.last_date, "user_id" to r.user_id, "user" to userName(r.user_id)
        )
    }

    @Synchronized
    fun requests(term: String?, countryId: String?, locationId: String?) = seed.service_requests.filter {
        val json = requestJson(it)
        (contains(json.getValue("AssetName"), term) || it.id == term) && matches(countryId, it.country_id) && matches(locationId, it.location_id)
    }.map { requestJson(it) }

    /** The lines of a request's PDF: its header, then each details entry. */
    @Synchronized
    fun requestReport(id: String?): List<String>? {
        val r = seed.service_requests.firstOrNull { it.id == id } ?: return null
        val json = requestJson(r)
        val notified = r.notify_emp.split(",").mapNotNull { employee(it)?.let { e -> e.code + "-" + e.name } }
        return listOf(
            "Service Request #" + r.id, "Asset: " + json["AssetName"], "Category: " + json["CategoryName"] + " / " + json["SubCategoryName"],
            "Location: " + json["location"] + " (" + json["country_code"] + ")", "Requested by: " + json["user"] + " on " + r.request_date,
            "Notified: " + notified.joinToString(", "), ""
        ) + r.details.map { it.date + "  " + userName(it.created_by) + ": " + it.details + (if (it.file_name.isEmpty()) "" else "  [photos: " + it.file_name + "]") }
    }

    private fun status(ok: Boolean, message: String) = mapOf("status" to ok, "message" to message)
}
