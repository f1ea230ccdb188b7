// Stand-in for the app's own HTTP backend (its *.php endpoints can't be had here): a small working
// server on this machine that answers every call the app makes, in the shapes the app reads, and
// keeps its data in memory while it runs: profiles and their images, group invitations and their
// answers, groups with members and exits, posts with likes, comments and reports, blocked emails
// and cloud backups. An account's data is deleted only with a sign-in token that the Firebase
// Authentication stand-in in the same process issued for it. Start it alone with:
// mvn -q exec:java -Dexec.mainClass=backend.BackendServerKt
package backend

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class BackendServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    val profiles = mutableMapOf<String, JSONObject>()          // by uid
    val images = mutableMapOf<String, ByteArray>()             // by file name
    val invitations = mutableListOf<MutableMap<String, String>>()
    val groups = mutableMapOf<String, Group>()                 // by name
    val posts = mutableListOf<Post>()
    val reports = mutableListOf<Map<String, String>>()
    val backups = mutableMapOf<String, ByteArray>()            // by uid
    private var nextId = 1

    class Group(var name: String, val owner: String, val members: MutableSet<String>, val exits: MutableSet<String> = mutableSetOf(), var deleted: Boolean = false)
    class Post(val id: String, var group: String, val owner: String, var title: String, var description: String, var category: String,
               val likes: MutableSet<String> = linkedSetOf(), val comments: MutableList<Pair<String, String>> = mutableListOf())

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, JSONObject().put("status", "error").put("message", e.toString()).toString())
            }
        }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val query = form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val params = query + if (type.startsWith("application/x-www-form-urlencoded")) form(String(body)) else emptyMap()
        val ok = JSONObject().put("status", "success")
        when (path) {
            "profile_api.php" -> if (ex.requestMethod == "POST") {
                val json = JSONObject(String(body))
                val old = profiles[json.getString("uid")]
                json.put("blocked_emails", old?.optJSONArray("blocked_emails") ?: JSONArray())
                json.put("updated_at", System.currentTimeMillis().toString())
                profiles[json.getString("uid")] = json
                send(ex, 200, ok.toString())
            } else {
                val profile = profiles[params["uid"]]
                send(ex, 200, if (profile == null) JSONObject().put("status", "error").put("message", "Profile not found").toString() else ok.put("data", profile).toString())
            }
            "upload_profile_image.php" -> {
                val (uid, image) = multipart(type, body)
                images["$uid.jpg"] = image
                send(ex, 200, ok.put("data", JSONObject().put("profile_image_url", "$baseUrl/profile_images/$uid.jpg")).toString())
            }
            "delete_account.php" -> {
                // Only the account that the caller's sign-in token names can be wiped.
                val uid = JSONObject(String(body)).getString("uid")
                val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
                if (FirebaseAuth.getInstance().uidForIdToken(token) != uid) return send(ex, 401, JSONObject().put("status", "error").toString())
                profiles.remove(uid)
                send(ex, 200, ok.toString())
            }
            "cloud_backup.php" -> {
                val uid = params.getValue("uid")
                if (ex.requestMethod == "POST") {
                    backups[uid] = body
                    send(ex, 200, ok.toString())
                } else {
                    backups[uid]?.let { send(ex, 200, it) } ?: send(ex, 404, "no backup")
                }
            }
            "group_invitations_api.php" -> invitationCall(ex, params.getValue("action"), params)
            "group_tasks_api.php" -> groupCall(ex, params.getValue("action"), params)
            else -> if (path.startsWith("profile_images/")) {
                images[path.substringAfter('/')]?.let { send(ex, 200, it) } ?: send(ex, 404, "not found")
            } else send(ex, 404, "not found")
        }
    }

    private fun invitationCall(ex: HttpExchange, action: String, p: Map<String, String>) {
        val ok = JSONObject().put("status", "success")
        when (action) {
            "send" -> {
                invitations += mutableMapOf(
                    "id" to "inv-${nextId++}", "inviterEmail" to p.getValue("inviter_email"), "targetEmail" to p.getValue("target_email"),
                    "groupName" to p.getValue("group_name"), "memberEmails" to p["member_emails"].orEmpty(),
                    "profilePictureUri" to p["profile_picture_uri"].orEmpty(), "status" to "pending"
                )
                send(ex, 200, ok.toString())
            }
            "get" -> send(ex, 200, ok.put("data", JSONArray(invitations.filter {
                it["targetEmail"].equals(p["email"], ignoreCase = true) && it["status"] == "pending"
            }.map { JSONObject(it as Map<*, *>) })).toString())
            "sent_status" -> send(ex, 200, ok.put("data", JSONArray(invitations.filter {
                it["inviterEmail"].equals(p["inviter_email"], ignoreCase = true) && it["status"] != "pending"
            }.map { JSONObject(it as Map<*, *>) })).toString())
            "respond" -> {
                val invite = invitations.find { it["id"] == p["invite_id"] }
                if (invite == null) return send(ex, 200, JSONObject().put("status", "error").put("message", "No such invitation").toString())
                invite["status"] = p.getValue("status")
                if (invite["status"] == "accepted") groups[invite["groupName"]]?.members?.add(invite.getValue("targetEmail"))
                send(ex, 200, ok.toString())
            }
            else -> send(ex, 400, "unknown action")
        }
    }

    private fun groupCall(ex: HttpExchange, action: String, p: Map<String, String>) {
        val ok = JSONObject().put("status", "success").toString()
        val fail = JSONObject().put("status", "error").toString()
        fun post() = posts.find { it.id == (p["taskId"] ?: p["id"]) }
        when (action) {
            "check_user" -> send(ex, 200, JSONObject().put("exists", profiles.values.any { it.optString("email").equals(p["email"], ignoreCase = true) }).toString())
            "get_group_tasks" -> send(ex, 200, JSONArray(posts.filter { it.group == p["group_name"] }.reversed().map { post ->
                JSONObject().put("id", post.id).put("groupName", post.group).put("ownerEmail", post.owner).put("title", post.title)
                    .put("description", post.description).put("category", post.category).put("likes", JSONArray(post.likes.toList()))
                    .put("comments", JSONArray(post.comments.map { JSONObject().put("userEmail", it.first).put("text", it.second) }))
            }).toString())
            "get_group_exits" -> send(ex, 200, JSONArray(groups[p["group_name"]]?.exits?.toList() ?: emptyList<String>()).toString())
            "get_group_status" -> send(ex, 200, JSONObject().put("status", if (groups[p["group_name"]]?.deleted == true) "deleted" else "active").toString())
            "create_group" -> {
                groups[p.getValue("groupName")] = Group(p.getValue("groupName"), p.getValue("ownerEmail"), (listOf(p.getValue("ownerEmail")) + split(p["approvedEmails"])).toMutableSet())
                send(ex, 200, ok)
            }
            "update_group" -> {
                val group = groups.remove(p.getValue("groupName")) ?: return send(ex, 200, fail)
                group.name = p.getValue("newGroupName")
                group.members.retainAll(split(p["memberEmails"]).toSet() + group.owner)
                groups[group.name] = group
                posts.filter { it.group == p["groupName"] }.forEach { it.group = group.name }
                send(ex, 200, ok)
            }
            "remove_member" -> send(ex, 200, if (groups[p["groupName"]]?.members?.remove(p["userEmail"]) == true) ok else fail)
            "exit_group" -> {
                val group = groups[p["groupName"]] ?: return send(ex, 200, fail)
                group.members.remove(p.getValue("userEmail"))
                group.exits.add(p.getValue("userEmail"))
                send(ex, 200, ok)
            }
            "delete_group" -> {
                val group = groups[p["groupName"]]
                if (group == null || !group.owner.equals(p["ownerEmail"], ignoreCase = true)) return send(ex, 200, fail)
                group.deleted = true
                send(ex, 200, ok)
            }
            "create_task" -> {
                posts += Post("post-${nextId++}", p.getValue("groupName"), p.getValue("ownerEmail"), p.getValue("title"), p["description"].orEmpty(), p["category"].orEmpty())
                send(ex, 200, ok)
            }
            "update_task" -> {
                val post = post() ?: return send(ex, 200, fail)
                post.title = p.getValue("title"); post.description = p["description"].orEmpty(); post.category = p["category"].orEmpty()
                send(ex, 200, ok)
            }
            "add_like" -> {
                val post = post() ?: return send(ex, 200, fail)
                val email = p.getValue("userEmail")
                if (!post.likes.remove(email)) post.likes.add(email)
                send(ex, 200, ok)
            }
            "add_comment" -> {
                val post = post() ?: return send(ex, 200, fail)
                post.comments += p.getValue("userEmail") to p.getValue("commentText")
                send(ex, 200, ok)
            }
            "delete_task" -> send(ex, 200, if (posts.removeIf { it.id == p["id"] && it.group == p["groupName"] }) ok else fail)
            "report_task" -> {
                if (post() == null) return send(ex, 200, fail)
                reports += mapOf("taskId" to p.getValue("taskId"), "reporterEmail" to p.getValue("reporterEmail"), "reason" to p.getValue("reason"))
                send(ex, 200, ok)
            }
            "block" -> {
                val profile = profiles[p["uid"]] ?: return send(ex, 200, fail)
                profile.put("blocked_emails", profile.getJSONArray("blocked_emails").put(p.getValue("targetEmail")))
                send(ex, 200, ok)
            }
            else -> send(ex, 400, "unknown action")
        }
    }

    private fun split(value: String?) = value.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

    private fun form(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /** The uid field and the image bytes of the app's multipart upload. */
    private fun multipart(type: String, body: ByteArray): Pair<String, ByteArray> {
        val boundary = "--" + type.substringAfter("boundary=")
        val text = String(body, Charsets.ISO_8859_1)
        val parts = text.split(boundary).filter { "Content-Disposition" in it }
        fun content(part: String) = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val uid = content(parts.first { "name=\"uid\"" in it })
        val image = content(parts.first { "name=\"image\"" in it }).toByteArray(Charsets.ISO_8859_1)
        return uid to image
    }

    private fun send(ex: HttpExchange, code: Int, text: String) = send(ex, code, text.toByteArray())

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Backend stand-in at ${server.baseUrl}; point the app at it with -Dtoday.backend.url=${server.baseUrl}")
}
