// Stands in for the app's real server, which can't be had: the endpoint handlers of the stand-in, written
// from the app's callers (api/remote, api/service, api/client) and the shapes its model classes parse.
package com.ralleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.ralleria.server.Store.d;
import static com.ralleria.server.Store.ids;
import static com.ralleria.server.Store.s;

/**
 * Answers the server's endpoints from the in-memory tables of a Store. call sends each module and
 * method either to its own handler or to generic, which lists, reads, prepares, saves or runs an
 * operation on records of one kind. A handler either returns the JSON body or leaves a short
 * result in Req.msg, and it throws Refuse to reject the request. Records leave only through out,
 * which copies them and adds the names, totals and nested rows the app reads. Saves and state
 * changes append history rows (resume) and activity rows for other users (active). Handlers read
 * the signed-in user from Req.me, which check sets at log-in and which has to be set before call.
 */
final class Api {

	/** A refusal: answered with errorCode 100 and this message. */
	static final class Refuse extends RuntimeException {
		Refuse(String message) { super(message); }
	}

	/** One request: query and form parameters, uploaded files, the signed-in user and the result message. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> fileNames = new LinkedHashMap<>();
		/**
		 * The signed-in user's stored record, not a copy, so the users handlers that write to it
		 * change the account itself.
		 */
		JsonObject me;
		/**
		 * The second result channel: new ids, file keys or "1"/"0" go back here when a handler
		 * returns no body.
		 */
		String msg = "";

		/**
		 * A missing parameter reads as "" and values are trimmed, so handlers test isEmpty()
		 * rather than null, and a blank value counts as not sent.
		 */
		String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

		/**
		 * The double from Store.num is cut toward zero by the cast, so "3.9" gives 3.
		 */
		long l(String k) { return (long) Store.num(get(k)); }

		/**
		 * Takes the first alias whose value is not empty; first("sidx", "pageOrderBy") uses sidx
		 * when both are sent.
		 */
		String first(String... keys) {
			for (String k : keys) if (!get(k).isEmpty()) return get(k);
			return "";
		}
	}

	/**
	 * Keys that put() never copies onto a record and that init() never treats as a link: the
	 * signing fields, keyId and the inputs of an operation.
	 */
	private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("u", "digest", "keyId", "timestamp", "oper", "reasonText"));
	/**
	 * Fields that save() follows to a linked record to fill in a missing clientId.
	 */
	private static final String[] LINKS = {"clientId", "contractId", "businessId", "negotiationId", "reservationId"};
	/**
	 * The tables that table() counts as sub-records, by the field named after the kind plus "Id".
	 */
	private static final String[] PARTS = {"linkman", "reservation", "negotiation", "business", "contract", "proceedsPlan"};

	private final Store st;

	Api(Store st) { this.st = st; }

	// ---------------------------------------------------------------- log-in and routing

	JsonObject user(String username) {
		// Linear scan that returns the first user with this user name, or null when there is none.
		for (JsonObject u : st.table("users")) if (s(u, "username").equals(username)) return u;
		return null;
	}

	/** The user whose password's MD5 is this digest, else a refusal. */
	JsonObject check(String username, String digest, String message) {
		JsonObject u = user(username);
		// An unknown user, an empty digest and a wrong digest all give the same message; the
		// digest is compared ignoring case, so upper- or lower-case hex both pass.
		if (u == null || digest.isEmpty() || !digest(u).equalsIgnoreCase(digest)) throw new Refuse(message);
		return u;
	}

	/** MD5 of the user's password: a registered account keeps only the digest it was sent. */
	private static String digest(JsonObject u) {
		// register stores only the digest; updatePassword stores the plain password and removes
		// the digest, so after a change this hashes the new password.
		return u.has("digest") ? s(u, "digest") : md5(s(u, "password"));
	}

	private static boolean password(JsonObject u, String typed) {
		// The typed value is plain text and is hashed here, unlike log-in, which receives the
		// digest; an empty value fails even before hashing.
		return !typed.isEmpty() && md5(typed).equalsIgnoreCase(digest(u));
	}

	JsonElement login(Req r) {
		// Setting me here lets out mark fields that depend on the viewer for the user's own
		// record.
		r.me = check(r.get("username"), r.get("digest"), "用户名或密码错误");
		// Going through out with kind "users" strips the password, digest and pending codes and
		// adds uid.
		return out("users", r.me, r);
	}

	/** account/register: a new account whose user name is its mobile number, in no company yet. */
	JsonElement register(Req r) {
		String mobile = r.get("mobile");
		// Eleven digits beginning with 1, as in 13800000000; the number also becomes the user
		// name.
		if (!mobile.matches("1\\d{10}")) throw new Refuse("请输入正确的手机号");
		if (r.get("name").isEmpty()) throw new Refuse("请输入姓名");
		// The client sends the MD5 as 32 hex digits; anything else, empty included, is refused
		// with the empty-password message.
		if (!r.get("digest").matches("[0-9a-fA-F]{32}")) throw new Refuse("密码不能为空");
		// Both fields are checked because updateUserMobile can change mobile while the user name
		// stays the old number.
		for (JsonObject u : st.table("users"))
			if (s(u, "username").equals(mobile) || s(u, "mobile").equals(mobile)) throw new Refuse("该手机号已注册");
		JsonObject u = new JsonObject();
		u.addProperty("username", mobile);
		// Lower-cased to match what md5 produces, although check compares without case anyway.
		u.addProperty("digest", r.get("digest").toLowerCase());
		u.addProperty("name", r.get("name"));
		u.addProperty("mobile", mobile);
		u.addProperty("portrait", "");
		u.addProperty("action", "Normal");
		u.addProperty("ifBestselling", 1);
		u.addProperty("userPoint", 0);
		u.addProperty("friendIds", "");
		u.addProperty("registerType", r.get("type"));
		u.addProperty("createDate", Store.now());
		st.add("users", u);
		// The record carries no id before st.add, so the id is read after adding and sent back as
		// the message with no body.
		r.msg = s(u, "id");
		return null;
	}

	/**
	 * Modules with special rules are handled first; a case that ends in break leaves the other
	 * methods of that module to generic, under the camel-cased kind.
	 */
	JsonElement call(String module, String method, Req r) {
		switch (module) {
			case "users": return users(method, r);
			// Accepts either spelling of the keyword parameter.
			case "dict": return dict(r.first("keyword", "keyWord"), r.get("catalog"));
			case "chart": return chart(method, r);
			case "comment": return comment(method, r);
			case "active":
				// Marks one activity row read; find refuses an unknown id.
				if (method.equals("readActive")) { find("active", r.get("keyId")).addProperty("isRead", 1); return null; }
				// Any other active method lists only the rows addressed to the signed-in user.
				return list("active", r, e -> s(e, "receiverId").equals(s(r.me, "id")));
			// History rows that name keyId as their target, client, business or contract; resume()
			// fills clientId, and businessId or contractId for contracts and plans, so a client's
			// history includes its records' rows.
			case "resume": return list("resume", r, e -> r.get("keyId").equals(s(e, "targetId")) || r.get("keyId").equals(s(e, "clientId"))
					|| r.get("keyId").equals(s(e, "businessId")) || r.get("keyId").equals(s(e, "contractId")));
			// Every uploaded file is saved; the message joins their keys with commas, for example
			// "k1,k2".
			case "file": r.msg = String.join(",", saveFiles(r)); return null;
			case "demand":
				if (method.equals("initDetail")) {
					// A fresh product row priced at the product's price with a quantity of 1; an
					// unknown productId is refused by find.
					JsonObject product = find("product", r.get("productId")), o = new JsonObject();
					o.addProperty("productId", s(product, "id"));
					o.add("price", product.get("price"));
					o.addProperty("num", 1);
					return out("demand", o, r);
				}
				break;
			case "business":
				if (method.equals("create")) {
					// the form opens what the save leads to: {key: business|contract, value: its id}
					JsonObject e = save("business", r), o = new JsonObject();
					JsonObject contract = null;
					// A contract is looked for only when a contract name was posted; the loop
					// keeps the last matching contract in table order.
					if (!r.first("business.contractName", "contractName").isEmpty())
						for (JsonObject c : st.table("contract")) if (s(c, "businessId").equals(s(e, "id"))) contract = c;
					o.addProperty("key", contract != null ? "contract" : "business");
					o.addProperty("value", contract != null ? s(contract, "id") : s(e, "id"));
					return o;
				}
				break;
			case "product":
				// The tree starts at the root categories, those whose parentId is "".
				if (method.equals("getProductCategoryJson")) return categories("");
				// Catalog "1" is not "2", so dict keeps disabled entries in this flat list.
				if (method.startsWith("getProductCategory")) return dict("ProductCategory", "1");
				break;
			case "memorandum":
				// a memo that is not public shows only to its creator and the people it names
				if (method.equals("getList")) return list("memorandum", r, e -> s(r.me, "id").equals(s(e, "createrId"))
						|| ids(s(e, "visitmanIds")).contains(s(r.me, "id")) || "1".equals(s(e, "ifPublic")));
				break;
			case "client":
				// a sign-in's photos come the way the client's do (ServerTaskService), keyed by the sign-in
				if (method.equals("uploadPhoto") && st.get("signin", r.get("keyId")) != null) return generic("signin", method, r);
				break;
			case "linkman":
				// the address book (the indexed pick list) asks for no order: linkmen come by the pinyin of their names
				if (method.equals("getList") && r.first("sidx", "pageOrderBy").isEmpty()) { r.p.put("sidx", "pinYin"); r.p.put("sord", "asc"); }
				break;
			case "community":
				if (method.equals("getList")) return list("community", r, e -> community(e, r));
				// Only a new post (no keyId) must have a subject; an update may leave it out.
				if (method.equals("create") && r.get("community.subject").isEmpty() && r.get("keyId").isEmpty()) throw new Refuse("主题不能为空！");
				break;
			default:
		}
		return generic(camel(module), method, r);
	}

	private JsonElement generic(String kind, String m, Req r) {
		switch (m) {
			// The three list names share one handler with no extra condition.
			case "getList": case "getListFilter": case "getAboutMeList": return list(kind, r, null);
			case "getConnectNegotiationList": {
				JsonObject business = st.get("business", r.get("keyId"));
				if (business == null) return list(kind, r, null);
				// keyId is dropped first, or rows() would also demand a field equal to the
				// business id, and the negotiations not yet tied to a business would never match.
				r.p.remove("keyId");
				// Keeps the negotiations of the business's client that have no business yet;
				// without a business the plain list is given.
				return list(kind, r, e -> s(e, "clientId").equals(s(business, "clientId")) && s(e, "businessId").isEmpty());
			}
			case "getNearbyList": return nearby(r);
			case "getDetail": case "getSuccessDetail": case "getInvoiceDetail": return out(kind, find(kind, r.get("keyId")), r);
			case "getTable": return table(kind, r);
			case "initDetail": return init(kind, r);
			case "create": return save(kind, r);
			case "saveInvoice": {
				JsonObject e = save(kind, r);
				// save returns a copy made by out, so the stored record is looked up again by id
				// before it is changed.
				JsonObject plan = st.get(s(e, "id"));
				plan.addProperty("formState", "Invoice");
				// An invoice with no amount takes the plan's expected money.
				if (s(plan, "invoiceMoney").isEmpty()) plan.add("invoiceMoney", plan.get("preMoney"));
				return out(kind, plan, r);
			}
			case "createMutil": return plans(r);
			// Runs one of the operations listed in meta.oper for this kind.
			case "method": return oper(kind, r);
			case "uploadPhoto": {
				// find runs before any file is saved, so an unknown record is refused without
				// storing the upload.
				JsonObject client = find(kind, r.get("keyId"));
				List<String> keys = saveFiles(r);
				if (keys.isEmpty()) throw new Refuse("没有收到照片");
				// Keys are appended to the existing photos; a record without photoList gets a new
				// array.
				JsonArray photos = client.has("photoList") ? client.getAsJsonArray("photoList") : new JsonArray();
				for (String k : keys) photos.add(k);
				client.add("photoList", photos);
				r.msg = String.join(",", keys);
				return null;
			}
			case "ifNeedApprove": {
				boolean changed = false;
				double total = 0;
				// Accepts the rows as a bare array or as an object holding demandList.
				JsonArray demands = demands(r.get("demandListJson"));
				for (JsonElement x : demands) {
					JsonObject dm = x.getAsJsonObject(), product = st.get(s(dm, "productId"));
					total += d(dm, "price") * d(dm, "num");
					// A row counts as changed when its price differs from the product's by more
					// than half a cent; a row whose product is unknown never counts.
					changed |= product != null && Math.abs(d(dm, "price") - d(product, "price")) > 0.005;
				}
				// Example: rows 100 x 2 and 50 x 1 total 250; with businessMoney 240 the answer is
				// "1"; with no rows it is always "0".
				r.msg = demands.size() > 0 && (changed || Math.abs(total - Store.num(r.get("businessMoney"))) > 0.005) ? "1" : "0";
				return null;
			}
			case "connectNegotiation":
				// Only checks that the business exists before the negotiation is tied to it.
				find("business", r.get("keyId"));
				find("negotiation", r.get("negotiationId")).addProperty("businessId", r.get("keyId"));
				r.msg = r.get("keyId");
				return null;
			case "updateBusinessStep": case "updatePossibility": case "updateProceedsState": case "addBusiness": {
				// These field updates go through put like a save but skip hooks and the new-record
				// notifications.
				JsonObject e = find(kind, r.get("keyId"));
				put(kind, e, r);
				resume(kind, e, r, "update");
				r.msg = s(e, "id");
				return out(kind, e, r);
			}
			default:
		}
		// Reached for every method generic does not know; the message names kind and method.
		throw new Refuse("不支持的接口：" + kind + "!" + m);
	}

	// ---------------------------------------------------------------- generic records

	JsonObject find(String kind, String id) {
		JsonObject e = st.get(kind, id);
		// The lookup is within this kind, so an id of another kind is refused too.
		if (e == null) throw new Refuse("记录不存在或已删除");
		return e;
	}

	interface Cond { boolean ok(JsonObject e); }

	/** Paged list: catalog rule, keyId relation, keyword, filters rules, time range, sorting. */
	JsonObject list(String kind, Req r, Cond cond) {
		// The page and rows keys win whenever they are sent at all; otherwise pageIndex and
		// pageSize are read.
		return Store.page(rows(kind, r, cond), (int) r.l(r.p.containsKey("page") ? "page" : "pageIndex"),
				(int) r.l(r.p.containsKey("rows") ? "rows" : "pageSize"));
	}

	List<JsonObject> rows(String kind, Req r, Cond cond) {
		JsonObject cat = st.metaOf("catalog", kind);
		// The rule is meta.catalog for this kind, picked by the catalog parameter; it is null when
		// either is missing.
		cat = cat == null ? null : cat.getAsJsonObject(r.get("catalog"));
		String keyId = r.get("keyId"), prop = r.get("pageProperty"), word = r.get("pageKeyword");
		JsonObject df = st.meta.getAsJsonObject("dateField");
		// The field the time range tests comes from meta.dateField, and is createDate for kinds it
		// does not list.
		String dateField = df.has(kind) ? df.get(kind).getAsString() : "createDate";
		long t0 = r.l("_startTime"), t1 = r.l("_endTime");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject e : new ArrayList<>(st.table(kind))) {
			// Conditions and keyword run on the output shape, so they can match resolved fields
			// such as clientName as well as stored ones.
			JsonObject o = out(kind, e, r);
			if ((cond != null && !cond.ok(o)) || !st.catalog(o, cat) || (!keyId.isEmpty() && !related(o, keyId))
					|| (!word.isEmpty() && !(prop.isEmpty() ? o.toString().contains(word) : st.val(o, prop).contains(word)))
					|| !st.filters(o, r.get("filters"))) continue;
			long t = Store.time(s(o, dateField));
			// The range applies only when a bound is sent; then rows whose date does not parse are
			// dropped, and an end of 0 leaves the range open, so a start of 1000 keeps every time
			// from 1000 on.
			if ((t0 > 0 || t1 > 0) && (t < 0 || t < t0 || (t1 > 0 && t > t1))) continue;
			rows.add(o);
		}
		String sidx = r.first("sidx", "pageOrderBy"), sord = r.first("sord", "pageOrderType");
		// Without a sort field rows come newest first by createDate; a sort field sent without a
		// direction passes the direction as "".
		st.sort(rows, sidx.isEmpty() ? "createDate" : sidx, sidx.isEmpty() ? "desc" : sord);
		return rows;
	}

	/** community!getList: posts one wrote or takes part in; catalog 179 colleagues', 178 a business's, 177 with linkmen. */
	private boolean community(JsonObject e, Req r) {
		String me = s(r.me, "id");
		// Only the creator and the people named in visitmanIds see a post, whatever the catalog.
		if (!me.equals(s(e, "createrId")) && !ids(s(e, "visitmanIds")).contains(me)) return false;
		boolean business = !s(e, "businessId").isEmpty(), linkmen = !s(e, "linkmanIds").isEmpty();
		switch (r.get("catalog")) {
			case "179": return !business && !linkmen;
			case "178": return business && !linkmen;
			case "177": return linkmen;
			// Any other catalog keeps every post the user may see.
			default: return true;
		}
	}

	/** keyId names the owner of a sub-list: a client, business, contract, user... */
	private static boolean related(JsonObject o, String keyId) {
		for (String k : o.keySet()) {
			// Keys ending in "Id" must be longer than two characters, so the record's own id never
			// counts; keyId "42" matches clientId "42".
			if (k.endsWith("Id") && k.length() > 2 && s(o, k).equals(keyId)) return true;
			// List fields ending in "Ids" match when their comma list holds keyId, as visitmanIds
			// "7,42" does.
			if (k.endsWith("Ids") && ids(s(o, k)).contains(keyId)) return true;
		}
		return false;
	}

	private JsonObject table(String kind, Req r) {
		JsonObject e = find(kind, r.get("keyId")), o = out(kind, e, r);
		for (String part : PARTS) {
			int n = 0;
			// For a client, linkmanCount counts the linkmen whose clientId is this client's id.
			for (JsonObject x : st.table(part)) if (s(x, kind + "Id").equals(s(e, "id"))) n++;
			o.addProperty(part + "Count", n);
		}
		return o;
	}

	/** A new form filled from the records it starts from (client, reservation, negotiation, contract...). */
	private JsonObject init(String kind, Req r) {
		// Defaults come from meta.initial for the kind and are added as they are, without a copy;
		// out copies the result.
		JsonObject o = new JsonObject(), initial = st.metaOf("initial", kind);
		if (initial != null) for (Map.Entry<String, JsonElement> x : initial.entrySet()) o.add(x.getKey(), x.getValue());
		o.addProperty("salerId", s(r.me, "id"));
		o.addProperty("createrId", s(r.me, "id"));
		for (Map.Entry<String, String> x : r.p.entrySet()) {
			// Every non-empty posted parameter ending in "Id" that is not reserved counts as a
			// record the form starts from.
			if (!x.getKey().endsWith("Id") || x.getValue().isEmpty() || RESERVED.contains(x.getKey())) continue;
			// A posted value overrides a default, and linkmanId is stored under linkmanIds.
			o.addProperty(x.getKey().equals("linkmanId") ? "linkmanIds" : x.getKey(), x.getValue());
			JsonObject ref = st.get(x.getValue());
			for (String k : new String[] {"clientId", "linkmanIds", "visitmanIds", "businessId"})
				if (ref != null && !o.has(k) && ref.has(k) && !k.equals(kind + "Id")) o.add(k, ref.get(k));
		}
		return out(kind, o, r);
	}

	/** create: a new record without keyId, else an update of that record; the message carries the id. */
	private JsonObject save(String kind, Req r) {
		String id = r.get("keyId");
		// No keyId means a new record; otherwise the stored record of that id is updated.
		boolean created = id.isEmpty();
		JsonObject e;
		if (created) {
			e = new JsonObject();
			id = st.nextId();
			e.addProperty("id", id);
			// The number is meta.prefix for the kind plus the id, so prefix "KH" and id 15 give
			// "KH15", or just the id without a prefix.
			e.addProperty("no", (st.meta.getAsJsonObject("prefix").has(kind) ? st.meta.getAsJsonObject("prefix").get(kind).getAsString() : "") + id);
			JsonObject initial = st.metaOf("initial", kind);
			// Defaults are deep-copied so records never share arrays or objects from meta.
			if (initial != null) for (Map.Entry<String, JsonElement> x : initial.entrySet()) e.add(x.getKey(), x.getValue().deepCopy());
			e.addProperty("createDate", Store.now());
			e.addProperty("createrId", s(r.me, "id"));
			// Creator and owner are set before put, so a posted salerId still overrides the owner.
			e.addProperty("salerId", s(r.me, "id"));
		} else {
			e = find(kind, id);
		}
		put(kind, e, r);
		for (String link : LINKS) {
			JsonObject ref = st.get(s(e, link));
			// A record without a client takes the clientId of the first linked record that has
			// one; later links leave it alone once set.
			if (ref != null && s(e, "clientId").isEmpty() && ref.has("clientId")) e.add("clientId", ref.get("clientId"));
		}
		// The record enters its table only after its fields are filled.
		if (created) st.add(kind, e);
		if (created) {
			JsonObject event = new JsonObject();
			event.addProperty("targetId", id);
			event.addProperty("targetClass", kind);
			event.addProperty("text", Store.title(e));
			// The owner and the people named get a notice; the TreeSet drops duplicates and
			// active() skips the author and unknown users.
			Set<String> to = new TreeSet<>(ids(s(e, "visitmanIds")));
			to.add(s(e, "salerId"));
			for (String u : to) active("notify", event, u, "新建了", r);
		}
		hooks(kind, e, r);
		resume(kind, e, r, created ? "create" : "update");
		r.msg = id;
		// Returns a copy shaped by out; a caller that must change the stored record has to look it
		// up again.
		return out(kind, e, r);
	}

	/** Copies the posted fields: "client.name" and "name" both land on name. */
	private void put(String kind, JsonObject e, Req r) {
		JsonObject alias = st.meta.getAsJsonObject("alias");
		for (Map.Entry<String, String> x : r.p.entrySet()) {
			String k = x.getKey();
			// Reserved keys and keys starting with "_" such as the time bounds never become
			// fields.
			if (RESERVED.contains(k) || k.startsWith("_")) continue;
			// "client.name" becomes "name", and meta.alias may then rename it; if two posted keys
			// land on one field, the later in r.p wins.
			if (k.indexOf('.') >= 0) k = k.substring(k.lastIndexOf('.') + 1);
			if (alias.has(k)) k = alias.get(k).getAsString();
			// Every posted value is stored as a string, numbers included.
			e.addProperty(k, x.getValue());
		}
		e.addProperty("modifyDate", Store.now());
	}

	/** What some modules do besides saving the posted fields. */
	private void hooks(String kind, JsonObject e, Req r) {
		String id = s(e, "id");
		if (e.has("clientPhotoIds")) {
			JsonArray keep = new JsonArray();
			// Entries holding "keyId=" keep only what follows it, so "...?keyId=abc" becomes
			// "abc"; the posted list replaces photoList, dropping photos not in it.
			for (String x : ids(s(e, "clientPhotoIds"))) keep.add(x.contains("keyId=") ? x.substring(x.indexOf("keyId=") + 6) : x);
			e.add("photoList", keep);
			// The posted field is removed so only photoList remains.
			e.remove("clientPhotoIds");
		}
		if (kind.equals("business")) {
			JsonObject neg = st.get("negotiation", s(e, "negotiationId"));
			// Links the negotiation back to this business.
			if (neg != null) neg.addProperty("businessId", id);
			if (e.has("demandListJson")) {
				Set<String> keep = new HashSet<>();
				for (JsonElement x : demands(s(e, "demandListJson"))) {
					JsonObject dm = x.getAsJsonObject(), old = st.get("demand", s(dm, "keyId"));
					// A row is updated when its keyId names an existing demand, else a new demand
					// row is made.
					JsonObject row = old != null ? old : st.add("demand", new JsonObject());
					for (String k : new String[] {"productId", "price", "num", "requirements"}) if (dm.has(k)) row.add(k, dm.get(k));
					row.addProperty("businessId", id);
					if (old == null) row.addProperty("createDate", Store.now());
					keep.add(s(row, "id"));
				}
				// Demand rows of this business that the posted list no longer names are deleted,
				// over a copy since the table shrinks.
				for (JsonObject dm : new ArrayList<>(st.table("demand"))) if (s(dm, "businessId").equals(id) && !keep.contains(s(dm, "id"))) st.remove(s(dm, "id"));
				// The raw JSON text is not kept on the business.
				e.remove("demandListJson");
			}
			if (!r.get("approverId").isEmpty()) {
				// A business sent for approval is locked and marked not approved until the
				// approver answers.
				e.addProperty("ifLock", 1);
				e.addProperty("ifApprove", 0);
				JsonObject c = comment(e, "business", s(e, "approverText").isEmpty() ? "请审批商机价格" : s(e, "approverText"), r);
				c.addProperty("commentState", "request");
				c.addProperty("toUsersId", r.get("approverId"));
				// The approver gets a to-do that points at the request comment.
				active("todo", c, r.get("approverId"), "请您审批", r);
			}
			// A contract is made once: afterwards closed is "success", so a later save with the
			// same name makes no second one.
			if (!s(e, "contractName").isEmpty() && !"success".equals(s(e, "closed"))) {
				JsonObject c = new JsonObject();
				// Without a contract number the contract gets "HT" plus a fresh id.
				c.addProperty("no", s(e, "contractNo").isEmpty() ? "HT" + st.nextId() : s(e, "contractNo"));
				c.addProperty("name", s(e, "contractName"));
				for (String[] k : new String[][] {{"signTime", "contractSignDate"}, {"startTime", "contractStartDate"}, {"endTime", "contractEndDate"},
						{"deal", "contractDeal"}, {"clause", "contractClause"}, {"money", "money"}, {"clientId", "clientId"}, {"salerId", "salerId"}, {"salesAreaId", "salesAreaId"}})
					c.addProperty(k[0], s(e, k[1]));
				c.addProperty("businessId", id);
				c.addProperty("formState", "nostart");
				c.addProperty("closed", "");
				c.addProperty("createrId", s(r.me, "id"));
				c.addProperty("createDate", Store.now());
				st.add("contract", c);
				// The business's product rows are copied to the contract without their id and
				// business link.
				for (JsonObject dm : new ArrayList<>(st.table("demand"))) {
					if (!s(dm, "businessId").equals(id)) continue;
					JsonObject copy = dm.deepCopy();
					copy.remove("id");
					copy.remove("businessId");
					copy.addProperty("contractId", s(c, "id"));
					st.add("demand", copy);
				}
				e.addProperty("closed", "success");
				e.addProperty("ifLock", 1);
			}
		}
		// Only a newly created contract takes over its business's products and money.
		if (kind.equals("contract") && r.get("keyId").isEmpty()) {
			// a contract made for a business takes over its sales area and products; its money is their sum
			JsonObject business = st.get("business", s(e, "businessId"));
			double money = 0;
			for (JsonObject dm : new ArrayList<>(st.table("demand"))) {
				if (business == null || !s(dm, "businessId").equals(s(business, "id"))) continue;
				JsonObject copy = dm.deepCopy();
				copy.remove("id");
				copy.remove("businessId");
				copy.addProperty("contractId", id);
				st.add("demand", copy);
				// Money is the sum of price times quantity, so rows 100 x 2 and 50 x 1 give 250.
				money += d(dm, "price") * d(dm, "num");
			}
			if (business != null) {
				e.add("salesAreaId", business.get("salesAreaId"));
				// With no product money the business's own money is used.
				e.addProperty("money", money > 0 ? money : d(business, "money"));
			}
		}
		// Saving a plan raises its contract's money when the plans exceed it.
		if (kind.equals("proceedsPlan") && st.get("contract", s(e, "contractId")) != null) cover(st.get("contract", s(e, "contractId")));
		// With realMoney above 0 the plan is Finish when it covers preMoney to within half a cent,
		// so 999.996 of 1000 counts, and Unfinished below that.
		if (kind.equals("proceedsPlan") && d(e, "realMoney") > 0) e.addProperty("formState", d(e, "realMoney") + 0.005 >= d(e, "preMoney") ? "Finish" : "Unfinished");
		// a negotiation made for a visit finishes that visit
		JsonObject visit = kind.equals("negotiation") && r.get("keyId").isEmpty() ? st.get("reservation", s(e, "reservationId")) : null;
		// A finished or cancelled visit keeps its state; only a visit in state "normal" is
		// finished.
		if (visit != null && "normal".equals(s(visit, "formState"))) {
			visit.addProperty("formState", "finish");
			visit.addProperty("modifyDate", Store.now());
			resume("reservation", visit, r, "update");
		}
		// A sign-in without a time takes the time of saving.
		if (kind.equals("signin") && s(e, "signTime").isEmpty()) e.addProperty("signTime", Store.now());
		// Only a new leave with an approver starts an approval request.
		if (kind.equals("leave") && !s(e, "approverId").isEmpty() && r.get("keyId").isEmpty()) {
			JsonObject c = comment(e, "leave", "请假申请：" + s(e, "content"), r);
			c.addProperty("commentState", "request");
			c.addProperty("toUsersId", s(e, "approverId"));
			active("todo", c, s(e, "approverId"), "请您审批", r);
		}
	}

	private static JsonArray demands(String json) {
		// Blank text gives no rows; malformed JSON throws from the parser, not a Refuse.
		if (json.trim().isEmpty()) return new JsonArray();
		JsonElement j = new JsonParser().parse(json);
		if (j.isJsonArray()) return j.getAsJsonArray();
		// An object without demandList also gives no rows.
		return j.getAsJsonObject().has("demandList") ? j.getAsJsonObject().getAsJsonArray("demandList") : new JsonArray();
	}

	/** proceeds-plan!createMutil: totalCount plans, one every perMonth months from startMonth on day perDay. */
	private JsonElement plans(Req r) {
		JsonObject contract = find("contract", r.get("contractId"));
		// Interval and day are at least 1, so a missing perMonth means monthly.
		int n = (int) r.l("totalCount"), every = Math.max(1, (int) r.l("perMonth")), day = Math.max(1, (int) r.l("perDay"));
		String start = r.get("startMonth");
		// A seven-character year and month gets "-01" appended before parsing.
		long month = Store.time(start.length() == 7 ? start + "-01" : start);
		if (n <= 0 || month < 0) throw new Refuse("请填写正确的起始月份和期数");
		int done = 0;
		// Names continue from the contract's existing plans: with 2 already, the first new plan is
		// period 3.
		for (JsonObject x : st.table("proceedsPlan")) if (s(x, "contractId").equals(s(contract, "id"))) done++;
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < n; i++) {
			cal.setTimeInMillis(month);
			// Each date is counted from the start, not from the last date, so offsets are i times
			// the interval: 0, 2, 4 months for an interval of 2.
			cal.add(Calendar.MONTH, i * every);
			// A day past the month's end falls back to its last day, so day 31 gives 30 in a
			// 30-day month.
			cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			JsonObject p = new JsonObject();
			p.addProperty("id", st.nextId());
			p.addProperty("no", "HK" + s(p, "id"));
			p.addProperty("name", "第" + (done + i + 1) + "期");
			p.addProperty("contractId", s(contract, "id"));
			p.addProperty("clientId", s(contract, "clientId"));
			p.addProperty("salerId", s(contract, "salerId"));
			p.addProperty("preDate", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
			// Every plan expects the same perMoney, stored as sent.
			p.addProperty("preMoney", r.get("perMoney"));
			p.addProperty("formState", "Plan");
			p.addProperty("createrId", s(r.me, "id"));
			p.addProperty("createDate", Store.now());
			st.add("proceedsPlan", p);
		}
		cover(contract);
		resume("contract", contract, r, "update");
		// The message is the number of plans made; there is no body.
		r.msg = String.valueOf(n);
		return null;
	}

	/** The money of a contract's plans, cancelled ones aside. */
	private double planned(JsonObject contract) {
		double sum = 0;
		for (JsonObject p : st.table("proceedsPlan"))
			if (s(p, "contractId").equals(s(contract, "id")) && !"Cancel".equals(s(p, "formState"))) sum += d(p, "preMoney");
		return sum;
	}

	/** Plans past a contract's money add to it (the plan forms warn of this). */
	private void cover(JsonObject contract) {
		// Money is only ever raised to cover the plans, never lowered: 1000 with plans 600 and 600
		// becomes 1200.
		if (planned(contract) > d(contract, "money") + 0.005) contract.addProperty("money", planned(contract));
	}

	/** method: the operations of meta.oper (a state change, or "delete"). */
	private JsonElement oper(String kind, Req r) {
		JsonObject e = find(kind, r.get("keyId")), ops = st.metaOf("oper", kind);
		// A primitive value in meta.oper means delete; an object lists the fields the operation
		// sets.
		JsonElement op = ops == null ? null : ops.get(r.get("oper"));
		if (op == null) throw new Refuse("不支持的操作：" + r.get("oper"));
		String id = s(e, "id");
		if (op.isJsonPrimitive()) {
			// Deleting is allowed to the creator or to a user whose action is "Boss"; the
			// field-setting operations have no such check.
			if (!s(e, "createrId").equals(s(r.me, "id")) && !"Boss".equals(s(r.me, "action"))) throw new Refuse("只能删除自己创建的记录");
			st.remove(id);
			// Comments whose parentId or targetId is the deleted record go with it, over a copy
			// since the table shrinks.
			for (JsonObject c : new ArrayList<>(st.table("comment"))) if (s(c, "parentId").equals(id) || s(c, "targetId").equals(id)) st.remove(s(c, "id"));
		} else {
			for (Map.Entry<String, JsonElement> x : op.getAsJsonObject().entrySet()) e.add(x.getKey(), x.getValue());
			e.addProperty("reasonText", r.get("reasonText"));
			e.addProperty("modifyDate", Store.now());
			resume(kind, e, r, "update");
		}
		r.msg = id;
		return null;
	}

	/** client!getNearbyList: clients with coordinates within radius kilometres (the app's unit, as is distance), nearest first. */
	private JsonElement nearby(Req r) {
		double lat = Store.num(r.get("latitude")), lng = Store.num(r.get("longitude")), radius = Store.num(r.get("radius"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject e : st.table("client")) {
			// Clients at exactly 0,0 count as having no position and are skipped.
			if (d(e, "latitude") == 0 && d(e, "longitude") == 0) continue;
			double p1 = Math.toRadians(lat), p2 = Math.toRadians(d(e, "latitude")), dl = Math.toRadians(d(e, "longitude") - lng);
			double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
			// Haversine distance on a sphere of radius 6371 km.
			double dist = 2 * 6371 * Math.asin(Math.sqrt(a));
			// A radius of 0 or none sent means no limit; with radius 5 a client 6.2 km away is
			// dropped.
			if (radius > 0 && dist > radius) continue;
			JsonObject o = out("client", e, r);
			// Rounded to three decimals, that is to the metre.
			o.addProperty("distance", Math.round(dist * 1000) / 1000.0);
			rows.add(o);
		}
		st.sort(rows, "distance", "asc");
		return Store.page(rows, 0, 0);
	}

	// ---------------------------------------------------------------- output

	/** A record as the app parses it: the stored keys plus names, faces and lists resolved from its ids. */
	JsonObject out(String kind, JsonObject e, Req r) {
		// Works on a deep copy so the added fields never touch the stored record.
		JsonObject o = e.deepCopy(), expand = st.meta.getAsJsonObject("expand");
		for (String hidden : new String[] {"password", "digest", "authCode", "pendingMobile"}) o.remove(hidden);
		String id = s(e, "id"), me = s(r.me, "id");
		for (String k : e.keySet()) {
			String v = s(e, k);
			JsonObject ref = k.length() > 2 && k.endsWith("Id") ? st.get(v) : null;
			// A field like clientId that names another record adds clientName and, where the
			// record has them, clientValue, clientSubName and for users clientFace; a
			// self-reference is skipped.
			if (ref != null && ref != e) {
				String base = k.substring(0, k.length() - 2);
				o.addProperty(base + "Name", Store.title(ref));
				if (ref.has("value")) o.add(base + "Value", ref.get("value"));
				if (ref.has("subName")) o.add(base + "SubName", ref.get("subName"));
				if ("users".equals(st.kindOf.get(v))) o.addProperty(base + "Face", s(ref, "portrait"));
			}
			if (expand.has(k)) {
				JsonArray a = new JsonArray();
				for (String x : ids(v)) if (st.get(x) != null) a.add(easy(st.get(x)));
				// A field listed in meta.expand becomes an array of short summaries under the name
				// meta gives; ids that no longer resolve are skipped.
				o.add(expand.get(k).getAsString(), a);
			}
		}
		if (kind.equals("resume")) o.remove("targetName"); // the app shows text, which names the record, and appends targetName
		// apino repeats the record's number unless it has its own.
		if (e.has("no") && !e.has("apino")) o.add("apino", e.get("no"));
		if (kind.equals("users")) o.addProperty("uid", id);
		// the lists' views read the subject as name
		if (Arrays.asList("negotiation", "reservation", "community").contains(kind) && !e.has("name")) o.addProperty("name", s(e, "subject"));
		if (!s(e, "name").isEmpty() && !e.has("pinYinHead")) {
			o.addProperty("pinYin", Store.pinyin(s(e, "name"), false));
			o.addProperty("pinYinHead", Store.pinyin(s(e, "name"), true));
			// Users and linkmen are grouped under the upper-cased first letter of the pinyin head.
			if (kind.equals("users") || kind.equals("linkman")) o.addProperty("groupHeader", s(o, "pinYinHead").substring(0, 1).toUpperCase());
		}
		if (!id.isEmpty() && !kind.equals("users") && !kind.equals("comment")) {
			int answers = 0;
			JsonObject last = null, resume = null;
			// answerCount counts the comments aimed at the record; the last one in table order
			// feeds the community post's last-comment fields.
			for (JsonObject c : st.table("comment")) if (s(c, "targetId").equals(id)) { answers++; last = c; }
			// The history row shown is the last one in table order that targets the record or has
			// it as client.
			for (JsonObject x : st.table("resume")) if (s(x, "targetId").equals(id) || s(x, "clientId").equals(id)) resume = x;
			o.addProperty("answerCount", answers);
			if (resume != null) o.add("resume", out("resume", resume, r));
			if (last != null && kind.equals("community")) {
				o.addProperty("lastCommentName", Store.title(st.get(s(last, "createrId"))));
				o.addProperty("lastCommentText", s(last, "text"));
				o.addProperty("lastCommentTime", s(last, "createDate"));
			}
		}
		if (names(e, "negotiationFrom") != null) o.add("negotiationFromName", names(e, "negotiationFrom"));
		if (e.has("formState")) {
			JsonObject names = st.meta.getAsJsonObject("stateName");
			// A closed record is named by its closed value, so closed "success" shows the name of
			// success rather than of formState.
			String state = s(e, "closed").isEmpty() ? s(e, "formState") : s(e, "closed");
			if (names.has(state)) o.add("formStateName", names.get(state));
		}
		// ismycase is true when the viewer owns the record or is named in visitmanIds.
		if (e.has("salerId")) o.addProperty("ismycase", !me.isEmpty() && (me.equals(s(e, "salerId")) || ids(s(e, "visitmanIds")).contains(me)));
		JsonObject product = st.get("product", s(e, "productId"));
		if (product != null) {
			o.add("product", out("product", product, r));
			// A row's own cost wins over the product's; price 100, quantity 3 and cost 60 give
			// totalPrice 300 and totalCost 180.
			double cost = e.has("cost") ? d(e, "cost") : d(product, "cost");
			o.addProperty("cost", cost);
			o.addProperty("totalPrice", d(e, "price") * d(e, "num"));
			o.addProperty("totalCost", cost * d(e, "num"));
		}
		JsonObject embed = st.metaOf("embed", kind);
		// meta.embed maps an output key to the demand field that must equal this record's id.
		if (embed != null && !id.isEmpty()) for (Map.Entry<String, JsonElement> x : embed.entrySet()) {
			JsonArray a = new JsonArray();
			for (JsonObject dm : st.table("demand")) if (s(dm, x.getValue().getAsString()).equals(id)) a.add(out("demand", dm, r));
			o.add(x.getKey(), a);
		}
		if (kind.equals("contract")) {
			double paid = 0;
			for (JsonObject p : st.table("proceedsPlan")) if (s(p, "contractId").equals(id)) paid += d(p, "realMoney");
			// A contract's balance is its money less what its plans have actually received.
			o.addProperty("balanceMoney", d(e, "money") - paid);
		}
		// a business's or contract's cost is that of its own product rows; the margin is its money less that
		if (kind.equals("contract") || kind.equals("business")) {
			double cost = 0;
			// Costs are summed from each product row as out shapes it, so rows whose product still
			// resolves supply totalCost.
			for (JsonObject dm : st.table("demand")) if (!id.isEmpty() && s(dm, kind + "Id").equals(id)) cost += d(out("demand", dm, r), "totalCost");
			o.addProperty("projectedCost", cost);
			// Money 1000 with costs of 600 gives a margin of 400.
			o.addProperty("grossMargin", d(e, "money") - cost);
		}
		JsonObject planOf = kind.equals("proceedsPlan") ? st.get("contract", s(e, "contractId")) : null;
		// a plan's balance: what of its contract's money no plan covers yet
		if (planOf != null) o.addProperty("balanceMoney", d(planOf, "money") - planned(planOf));
		JsonObject refer = st.get("comment", s(e, "referId"));
		// The comment replied to is nested, itself shaped by out.
		if (refer != null) o.add("refer", out("comment", refer, r));
		return o;
	}

	/**
	 * The display name from meta.stateName for the field's value, or null when none is listed.
	 */
	private JsonElement names(JsonObject e, String k) { return st.meta.getAsJsonObject("stateName").get(s(e, k)); }

	private static JsonObject easy(JsonObject e) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "name", "nickName", "mobile", "portrait"}) if (e.has(k)) o.add(k, e.get(k));
		// uid repeats id for the app's user views.
		o.add("uid", e.get("id"));
		return o;
	}

	// ---------------------------------------------------------------- history, activity stream, comments

	private void resume(String kind, JsonObject e, Req r, String event) {
		JsonObject x = new JsonObject();
		x.addProperty("id", st.nextId());
		x.addProperty("targetId", s(e, "id"));
		// The class is the kind with a capital first letter, so proceedsPlan becomes
		// "ProceedsPlan".
		x.addProperty("targetClass", Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
		// A client's own history row carries its own id as clientId, so it shows in the client's
		// history.
		x.addProperty("clientId", kind.equals("client") ? s(e, "id") : s(e, "clientId"));
		// a contract shows in its business's history, a plan in its contract's
		if (kind.equals("contract")) x.addProperty("businessId", s(e, "businessId"));
		if (kind.equals("proceedsPlan")) x.addProperty("contractId", s(e, "contractId"));
		x.addProperty("bizerId", s(r.me, "id"));
		x.addProperty("bizerHeadImageId", s(r.me, "portrait"));
		x.addProperty("event", event);
		x.addProperty("eventDate", Store.now());
		x.addProperty("createDate", Store.now());
		// Any event other than "create" reads as an update in the text.
		x.addProperty("text", (event.equals("create") ? "新建了" : "更新了") + "：" + Store.title(e));
		st.add("resume", x);
	}

	private void active(String box, JsonObject comment, String receiverId, String prefix, Req r) {
		// No row is made for an empty receiver, for the sender themself or for an id that is not a
		// user.
		if (receiverId.isEmpty() || receiverId.equals(s(r.me, "id")) || st.get("users", receiverId) == null) return;
		JsonObject a = new JsonObject();
		a.addProperty("id", st.nextId());
		a.addProperty("box", box);
		a.addProperty("type", "create");
		a.addProperty("senderId", s(r.me, "id"));
		a.addProperty("receiverId", receiverId);
		a.addProperty("targetId", s(comment, "targetId"));
		a.addProperty("targetClass", s(comment, "targetClass"));
		// className is targetClass with a capital first letter, or "" when there is none.
		a.addProperty("className", s(comment, "targetClass").isEmpty() ? "" : Character.toUpperCase(s(comment, "targetClass").charAt(0)) + s(comment, "targetClass").substring(1));
		a.addProperty("prefix", prefix);
		a.addProperty("title", Store.title(st.get(s(comment, "targetId"))));
		a.addProperty("objectModel", s(comment, "model"));
		a.addProperty("objectText", s(comment, "text"));
		a.addProperty("objectFileId", s(comment, "filePath"));
		JsonObject refer = st.get("comment", s(comment, "referId"));
		if (refer != null) {
			// a reply: the row shows the comment replied to, the reply below it
			a.addProperty("type", "reply");
			a.addProperty("objectModel", s(refer, "model"));
			a.addProperty("objectText", s(refer, "text"));
			a.addProperty("objectFileId", s(refer, "filePath"));
			a.addProperty("replyUserId", s(r.me, "id"));
			a.addProperty("replyText", s(comment, "text"));
		}
		a.addProperty("sendDate", Store.now());
		a.addProperty("createDate", Store.now());
		a.addProperty("isRead", 0);
		st.add("active", a);
	}

	private JsonObject comment(JsonObject target, String targetClass, String text, Req r) {
		// Starts from meta.initial for comments, copied so comments share nothing.
		JsonObject c = st.metaOf("initial", "comment").deepCopy();
		c.addProperty("id", st.nextId());
		c.addProperty("targetId", s(target, "id"));
		c.addProperty("targetClass", targetClass);
		c.addProperty("text", text);
		c.addProperty("createrId", s(r.me, "id"));
		c.addProperty("createDate", Store.now());
		// Returns the stored record, so the callers' later changes to it persist.
		return st.add("comment", c);
	}

	private JsonElement comment(String m, Req r) {
		String me = s(r.me, "id");
		switch (m) {
			case "getList": case "getAboutMeList": {
				String target = r.get("keyId");
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject c : st.table("comment")) {
					// Only top-level comments are listed; replies come inside them as children.
					if (!s(c, "parentId").isEmpty()) continue;
					JsonObject t = st.get(s(c, "targetId"));
					boolean ok = m.equals("getList") ? s(c, "targetId").equals(target)
							: !me.equals(s(c, "createrId")) && (ids(s(c, "toUsersId")).contains(me) || (t != null && me.equals(s(t, "salerId"))));
					if (!ok) continue;
					JsonObject o = out("comment", c, r);
					JsonArray children = new JsonArray();
					// Replies are attached to the root comment, so children is one flat list.
					for (JsonObject x : st.table("comment")) if (s(x, "parentId").equals(s(c, "id"))) children.add(out("comment", x, r));
					o.add("children", children);
					rows.add(o);
				}
				st.sort(rows, "createDate", "desc");
				return Store.page(rows, (int) r.l("pageIndex"), (int) r.l("pageSize"));
			}
			case "create": {
				JsonObject target = st.get(r.get("targetId")), parent = st.get("comment", r.get("parentId"));
				if (target == null) throw new Refuse("评论的对象不存在");
				List<String> files = saveFiles(r);
				if (r.get("text").isEmpty() && files.isEmpty()) throw new Refuse("评论内容不能为空");
				// Without a posted class the target's kind is used, lower-cased.
				JsonObject c = comment(target, r.get("targetClass").isEmpty() ? st.kindOf.get(s(target, "id")).toLowerCase() : r.get("targetClass"), r.get("text"), r);
				if (!r.get("model").isEmpty()) c.addProperty("model", r.get("model"));
				// Only the first uploaded file is attached to the comment.
				if (!files.isEmpty()) c.addProperty("filePath", files.get(0));
				c.addProperty("toUsersId", r.get("toUsersId"));
				if (parent != null) {
					// A reply to a reply joins the root's thread, keeping threads one level deep;
					// referId keeps the comment actually answered.
					c.addProperty("parentId", s(parent, "parentId").isEmpty() ? s(parent, "id") : s(parent, "parentId"));
					c.addProperty("referId", s(parent, "id"));
				}
				Set<String> to = new TreeSet<>(ids(r.get("toUsersId")));
				to.add(s(target, "salerId"));
				// The addressees, the target's owner, a post's participants and the author of the
				// comment answered are told; the TreeSet drops repeats.
				if ("community".equals(st.kindOf.get(s(target, "id")))) to.addAll(ids(s(target, "visitmanIds")));
				if (parent != null) to.add(s(parent, "createrId"));
				for (String u : to) active("comment", c, u, "评论了", r);
				r.msg = s(c, "id");
				return out("comment", c, r);
			}
			case "approve": {
				// parentId names the request comment being answered.
				JsonObject c = find("comment", r.get("parentId")), target = st.get(s(c, "targetId"));
				// Once answered the comment is no longer "request", so a second answer is refused.
				if (!"request".equals(s(c, "commentState"))) throw new Refuse("该评论不需要审批");
				if (!ids(s(c, "toUsersId")).contains(me)) throw new Refuse("您没有权限进行审批操作！");
				// commentApprove 1 agrees; any other value disagrees.
				boolean agree = r.l("commentApprove") == 1;
				c.addProperty("commentState", agree ? "agree" : "disagree");
				JsonObject reply = comment(target == null ? c : target, s(c, "targetClass"), (agree ? "同意" : "不同意") + (r.get("commentText").isEmpty() ? "" : "：" + r.get("commentText")), r);
				reply.addProperty("parentId", s(c, "id"));
				reply.addProperty("referId", s(c, "id"));
				if (target != null) {
					// Agreeing unlocks the target and marks it approved; disagreeing keeps it
					// locked.
					target.addProperty("ifApprove", agree ? 1 : 0);
					target.addProperty("ifLock", agree ? 0 : 1);
					target.addProperty("approveState", agree ? "agree" : "disagree");
					// a leave's state is the approval's outcome (the app's LeaveEnum)
					if ("leave".equals(st.kindOf.get(s(target, "id")))) target.addProperty("formState", agree ? "agree" : "disagree");
				}
				// The requester is told the outcome.
				active("notify", reply, s(c, "createrId"), agree ? "同意了" : "不同意", r);
				r.msg = s(reply, "id");
				return out("comment", reply, r);
			}
			case "method": return oper("comment", r);
			default: throw new Refuse("不支持的接口：comment!" + m);
		}
	}

	private List<String> saveFiles(Req r) {
		List<String> keys = new ArrayList<>();
		// One key per uploaded file in upload order; each file is saved under its sent name.
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) keys.add(st.saveFile(r.fileNames.get(f.getKey()), f.getValue()));
		return keys;
	}

	// ---------------------------------------------------------------- dictionaries

	private JsonObject dict(String keyword, String catalog) {
		// An unknown keyword is refused.
		if (!st.dict.has(keyword)) throw new Refuse("字典不存在：" + keyword);
		JsonArray rows = new JsonArray();
		for (JsonElement x : st.dict.getAsJsonArray(keyword))
			if (!"2".equals(catalog) || !x.getAsJsonObject().has("disabled")) rows.add(x);
		return entries(keyword, rows);
	}

	/** The product categories under this parent as a tree: [{"id","name","children":[...]}]. */
	private JsonArray categories(String parentId) {
		JsonArray tree = new JsonArray();
		for (JsonElement x : st.dict.getAsJsonArray("ProductCategory")) {
			JsonObject c = x.getAsJsonObject();
			if (!s(c, "parentId").equals(parentId)) continue;
			JsonObject node = new JsonObject();
			node.add("id", c.get("id"));
			node.add("name", c.get("name"));
			JsonArray children = categories(s(c, "id"));
			// A node gets children only when it has some.
			if (children.size() > 0) node.add("children", children);
			tree.add(node);
		}
		return tree;
	}

	/**
	 * Wraps a whole list as its single page: page 1 sized to the row count.
	 */
	private static JsonObject entries(String keyword, JsonArray rows) {
		JsonObject o = new JsonObject();
		o.addProperty("keyWord", keyword);
		o.addProperty("pageNum", 1);
		o.addProperty("pageSize", rows.size());
		o.addProperty("pageCount", 1);
		o.addProperty("totalCount", rows.size());
		o.add("dataRows", rows);
		return o;
	}

	// ---------------------------------------------------------------- users

	private JsonElement users(String m, Req r) {
		JsonObject me = r.me;
		switch (m) {
			case "getUserInfo": return out("users", me, r);
			case "getOtherUserInfo": {
				JsonObject o = out("users", find("users", r.get("keyId")), r);
				// ifHasRelation is 1 when this user is among the viewer's starred users.
				o.addProperty("ifHasRelation", ids(s(me, "friendIds")).contains(r.get("keyId")) ? 1 : 0);
				return o;
			}
			case "getList": case "getUserUserList":
				// the team (one's company, or oneself) in the order of the pick list's index
				if (r.first("sidx", "pageOrderBy").isEmpty()) r.p.put("sidx", "pinYin");
				return list("users", r, team(me));
			case "getFriendList": {
				// the team, the starred members first in the group "*", the rest by pinyin
				List<JsonObject> rows = rows("users", r, team(me));
				for (JsonObject o : rows) if (ids(s(me, "friendIds")).contains(s(o, "id"))) o.addProperty("groupHeader", "*");
				// Starred users sort first by the prefix "0" against "1": "0zhang" comes before
				// "1li"; any sort field sent is overridden.
				rows.sort((a, b) -> (("*".equals(s(a, "groupHeader")) ? "0" : "1") + s(a, "pinYin")).compareTo(("*".equals(s(b, "groupHeader")) ? "0" : "1") + s(b, "pinYin")));
				return Store.page(rows, (int) r.l("pageIndex"), (int) r.l("pageSize"));
			}
			case "operateFriend": {
				find("users", r.get("keyId"));
				// The starred list is kept sorted and without duplicates, stored as one comma
				// list.
				Set<String> friends = new TreeSet<>(ids(s(me, "friendIds")));
				// cat "add" stars the user and "del" unstars it; both need an existing user.
				if ("add".equals(r.get("cat"))) friends.add(r.get("keyId"));
				else if ("del".equals(r.get("cat"))) friends.remove(r.get("keyId"));
				else throw new Refuse("不支持的操作：" + r.get("cat"));
				me.addProperty("friendIds", String.join(",", friends));
				return null;
			}
			case "updateUserHeader": {
				List<String> keys = saveFiles(r);
				if (keys.isEmpty()) throw new Refuse("没有收到头像文件");
				// The first uploaded file becomes the portrait.
				me.addProperty("portrait", keys.get(0));
				r.msg = keys.get(0);
				return null;
			}
			case "updateUserName":
				if (r.get("name").isEmpty()) throw new Refuse("用户名不能为空！");
				me.addProperty("name", r.get("name"));
				return null;
			case "updateUserSex":
				if (!Arrays.asList("male", "female").contains(r.get("sex"))) throw new Refuse("请选择性别！");
				me.addProperty("sex", "male".equals(r.get("sex")) ? 1 : 0); // the app reads 1 as male
				return null;
			case "updatePassword":
				if (!password(me, r.get("oldPassword"))) throw new Refuse("原密码错误");
				if (r.get("newPassword").length() < 6) throw new Refuse("新密码至少6位");
				me.addProperty("password", r.get("newPassword"));
				// The new password is stored in plain text and the digest dropped, so digest()
				// hashes the new password from now on.
				me.remove("digest");
				return null;
			case "updateUserMobile": {
				// Both steps need the account password, typed in plain text.
				if (!password(me, r.get("PassWord"))) throw new Refuse("密码错误");
				if (!r.get("UserName").matches("1\\d{10}")) throw new Refuse("请输入正确的手机号码");
				// Step "1" keeps the number as pending and makes a six-digit code, zero-padded so
				// 42 becomes "000042".
				if ("1".equals(r.get("Step"))) {
					me.addProperty("pendingMobile", r.get("UserName"));
					me.addProperty("authCode", String.format("%06d", (int) (Math.random() * 1000000)));
					JsonObject sms = new JsonObject();
					sms.addProperty("mobile", r.get("UserName"));
					sms.addProperty("text", "您的验证码是" + s(me, "authCode") + "，用于更换绑定手机号。");
					sms.addProperty("createDate", Store.now());
					st.add("sms", sms);
					// The code is recorded as an sms row and printed on the console.
					System.out.println("[stub server] " + s(sms, "text") + " -> " + r.get("UserName"));
					return null;
				}
				// Any other step needs the same number and the code just sent.
				if (!r.get("UserName").equals(s(me, "pendingMobile")) || !r.get("AuthCode").equals(s(me, "authCode"))) throw new Refuse("验证码错误");
				me.addProperty("mobile", r.get("UserName"));
				me.remove("authCode");
				return null;
			}
			case "accountDelete":
				if (!password(me, r.get("password"))) throw new Refuse("密码错误");
				st.remove(s(me, "id"));
				return null;
			case "accountInCompanyNo": {
				// Looks up the first company with this code and returns only its code and name.
				for (JsonObject c : st.table("company")) if (s(c, "companyCode").equals(r.get("companyCode_1"))) {
					JsonObject o = new JsonObject();
					o.add("companyCode", c.get("companyCode"));
					o.add("name", c.get("name"));
					return o;
				}
				throw new Refuse("企业号不存在");
			}
			case "accountIn": {
				boolean known = false;
				for (JsonObject c : st.table("company")) known |= s(c, "companyCode").equals(r.get("companyCode_2"));
				if (!known) throw new Refuse("企业不存在");
				JsonObject a = new JsonObject();
				a.addProperty("userId", s(me, "id"));
				a.addProperty("companyCode", r.get("companyCode_2"));
				a.addProperty("remark", r.get("remark"));
				a.addProperty("createDate", Store.now());
				// Only records an application; the user's companyId stays as it is.
				st.add("application", a);
				return null;
			}
			case "feedback": {
				if (r.get("content").isEmpty()) throw new Refuse("请输入反馈内容");
				JsonObject f = new JsonObject();
				f.addProperty("content", r.get("content"));
				f.addProperty("createrId", s(me, "id"));
				f.addProperty("createDate", Store.now());
				st.add("feedback", f);
				return null;
			}
			// A user without an action reads as "Normal".
			case "getUserAction": r.msg = s(me, "action").isEmpty() ? "Normal" : s(me, "action"); return null;
			case "getUserDepartmentList": {
				JsonArray rows = new JsonArray();
				for (JsonObject dep : st.table("department"))
					if ("Boss".equals(s(me, "action")) || s(dep, "id").equals(s(me, "departmentId"))) rows.add(pair(dep));
				return entries("Department", rows);
			}
			case "getDepartmentUserList": {
				JsonArray rows = new JsonArray();
				for (JsonObject u : st.table("users")) if (s(u, "departmentId").equals(r.get("departmentId"))) rows.add(pair(u));
				return entries("DepartmentUser", rows);
			}
			case "getCalendarList": {
				List<JsonObject> rows = events(r);
				// Sorted by the event's time text, ascending.
				st.sort(rows, "time", "asc");
				return Store.page(rows, (int) r.l("pageIndex"), (int) r.l("pageSize"));
			}
			case "getCalendarDateList": {
				Set<String> dates = new TreeSet<>();
				// The TreeSet gives each date once, in ascending order.
				for (JsonObject ev : events(r)) dates.add(s(ev, "date"));
				JsonObject o = new JsonObject();
				JsonArray a = new JsonArray();
				for (String x : dates) a.add(x);
				o.add("dateList", a);
				return o;
			}
			default: throw new Refuse("不支持的接口：users!" + m);
		}
	}

	private static Cond team(JsonObject me) {
		// The user is always in their own team; others join only when both share a non-empty
		// companyId, so a user without a company sees only themself.
		return e -> s(e, "id").equals(s(me, "id")) || (!s(me, "companyId").isEmpty() && s(e, "companyId").equals(s(me, "companyId")));
	}

	private static JsonObject pair(JsonObject e) {
		JsonObject o = new JsonObject();
		o.add("id", e.get("id"));
		o.add("name", e.get("name"));
		return o;
	}

	/**
	 * Memos, visits, negotiations, announcements and contacts' birthdays in [_startTime, _endTime]: catalog 273 those
	 * about the signed-in user (owner, creator or participant), else all of them but others' private memos.
	 */
	private List<JsonObject> events(Req r) {
		long t0 = r.l("_startTime"), t1 = r.l("_endTime");
		// Without an end the window is one day (86400000 ms) from the start.
		if (t1 <= 0) t1 = t0 + 86400000L;
		String me = s(r.me, "id");
		boolean aboutMe = "273".equals(r.get("catalog"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<JsonObject> rows = new ArrayList<>();
		String[][] sources = {{"memorandum", "perTime", "Memorandum"}, {"reservation", "perTime", "Reservation"},
				{"negotiation", "startTime", "Negotiation"}, {"announcement", "perTime", "Announcement"}};
		for (String[] src : sources) for (JsonObject e : st.table(src[0])) {
			long t = Store.time(s(e, src[1]));
			boolean mine = me.equals(s(e, "salerId")) || me.equals(s(e, "createrId")) || ids(s(e, "visitmanIds")).contains(me);
			// Outside catalog 273 every record counts except memos that are neither one's own nor
			// public.
			if (!aboutMe && !mine) mine = !src[0].equals("memorandum") || "1".equals(s(e, "ifPublic"));
			// The start is included and the end excluded.
			if (mine && t >= t0 && t < t1) rows.add(event(e, src[2], s(e, src[1]), day.format(new Date(t)), r));
		}
		for (JsonObject e : st.table("linkman")) {
			String birthday = s(e, "birthday");
			// Birthdays need at least "yyyy-MM-dd"; in catalog 273 only linkmen one owns count.
			if ((aboutMe && !me.equals(s(e, "salerId"))) || birthday.length() < 10) continue;
			// Walks the window day by day, at most 400 days, and matches the "MM-dd" part, so a
			// birthday shows once per year in range.
			for (long t = t0; t < t1 && t - t0 < 400 * 86400000L; t += 86400000L) {
				String date = day.format(new Date(t));
				if (date.substring(5).equals(birthday.substring(5, 10))) rows.add(event(e, "Linkman", date, date, r));
			}
		}
		return rows;
	}

	private JsonObject event(JsonObject e, String type, String time, String date, Req r) {
		// The event type lower-cased is the record's kind, so out can resolve its clientName.
		JsonObject o = out(type.toLowerCase(), e, r), ev = new JsonObject();
		ev.add("id", e.get("id"));
		ev.addProperty("type", type);
		ev.addProperty("name", type.equals("Linkman") ? s(e, "name") + " 生日" : Store.title(e));
		// The remark is the client's name when the record has one, else its own remark.
		ev.addProperty("remark", s(o, "clientName").isEmpty() ? s(e, "remark") : s(o, "clientName"));
		ev.addProperty("remark2", time);
		ev.addProperty("time", time);
		ev.addProperty("date", date);
		return ev;
	}

	// ---------------------------------------------------------------- charts

	/** Whose records a chart counts: catalog 1 the company, 2 the department keyId, 3 the user keyId (or oneself). */
	private Set<String> scope(Req r) {
		Set<String> users = new HashSet<>();
		String catalog = r.get("catalog"), keyId = r.get("keyId");
		for (JsonObject u : st.table("users")) {
			// Catalog 1 counts every user and 2 the users of department keyId, so an unknown
			// department counts nobody.
			if ("1".equals(catalog) || ("2".equals(catalog) && s(u, "departmentId").equals(keyId))) users.add(s(u, "id"));
		}
		// Any other catalog counts one user: keyId, or oneself when keyId is empty or "1".
		if (!"1".equals(catalog) && !"2".equals(catalog)) users.add(keyId.isEmpty() || keyId.equals("1") ? s(r.me, "id") : keyId);
		return users;
	}

	private JsonElement chart(String m, Req r) {
		Set<String> scope = scope(r);
		// Without a year the current one is charted.
		int year = r.get("year").isEmpty() ? Calendar.getInstance().get(Calendar.YEAR) : (int) r.l("year");
		switch (m) {
			case "getClientNewChart": return months(year, "client", "createDate", null, scope);
			case "getNegotiationNewCountChart": return months(year, "negotiation", "startTime", null, scope);
			case "getContractNewCountChart": return months(year, "contract", "signTime", null, scope);
			case "getContractNewChart": return months(year, "contract", "signTime", "money", scope);
			case "getProceedsPlanMoneyChart": return months(year, "proceedsPlan", "realDate", "realMoney", scope);
			case "getBusinessStepChart": return groups("stepId", "BusinessStep", scope);
			case "getBusinessPossibilityChart": return groups("possibilityId", "Possibility", scope);
			case "getClientAreaChart": {
				Map<String, Double> n = new LinkedHashMap<>();
				// Clients are counted by province, those without one under a shared label, in the
				// order provinces first appear.
				for (JsonObject c : st.table("client")) if (scope.contains(s(c, "salerId"))) n.merge(s(c, "province").isEmpty() ? "其他" : s(c, "province"), 1.0, Double::sum);
				List<JsonObject> rows = new ArrayList<>();
				for (Map.Entry<String, Double> x : n.entrySet()) rows.add(point(x.getKey(), x.getValue()));
				return Store.page(rows, 0, 0);
			}
			case "getEvaluateResult": return evaluate(r);
			default: throw new Refuse("不支持的接口：chart!" + m);
		}
	}

	private static JsonObject point(String name, double value) {
		JsonObject o = new JsonObject();
		o.addProperty("id", name);
		o.addProperty("name", name);
		o.addProperty("value", value);
		// Every point has a target of 0.
		o.addProperty("target", 0);
		return o;
	}

	/** Twelve points "yyyy-MM": how many records (or the sum of a money field) fall in each month. */
	private JsonElement months(int year, String kind, String dateField, String sumField, Set<String> scope) {
		double[] v = new double[12];
		for (JsonObject e : st.table(kind)) {
			String date = s(e, dateField);
			// A record counts when its owner is in scope, its date begins with the year and a
			// hyphen and it is not cancelled.
			if (!scope.contains(s(e, "salerId")) || date.length() < 7 || !date.startsWith(year + "-") || "cancel".equals(s(e, "closed"))) continue;
			// Characters five to seven are the month, so "-07-" adds to index 6; each record adds
			// 1 or the money field.
			v[Integer.parseInt(date.substring(5, 7)) - 1] += sumField == null ? 1 : d(e, sumField);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (int i = 0; i < 12; i++) rows.add(point(String.format("%d-%02d", year, i + 1), v[i]));
		return Store.page(rows, 0, 0);
	}

	/** Money of the open business per dictionary entry (stage or possibility). */
	private JsonElement groups(String field, String keyword, Set<String> scope) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement x : st.dict.getAsJsonArray(keyword)) {
			JsonObject entry = x.getAsJsonObject();
			double sum = 0;
			for (JsonObject b : st.table("business"))
				if (scope.contains(s(b, "salerId")) && s(b, "closed").isEmpty() && s(b, field).equals(s(entry, "id"))) sum += d(b, "money");
			JsonObject p = point(s(entry, "name"), sum);
			// The point's id is the dictionary entry's id, not its name.
			p.add("id", entry.get("id"));
			rows.add(p);
		}
		return Store.page(rows, 0, 0);
	}

	/** Scores (records one created or owns) for this month, quarter, half year and year, and the rank among colleagues. */
	private JsonElement evaluate(Req r) {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH);
		// Calendar months count from 0, so for month 7 the periods start at 7, 6, 6 and 0.
		int[] starts = {mo, mo / 3 * 3, mo / 6 * 6, 0};
		String[] names = {"month", "season", "halfyear", "year"};
		JsonObject o = new JsonObject();
		o.add("id", r.me.get("id"));
		for (int i = 0; i < 4; i++) {
			// Each period runs from the first of its start month to now.
			String from = String.format("%d-%02d-01", y, starts[i] + 1);
			double mine = score(s(r.me, "id"), from);
			int rank = 1;
			// Rank is one plus the users with a strictly higher score, so ties share a rank; all
			// users count, not only the team.
			for (JsonObject u : st.table("users")) if (score(s(u, "id"), from) > mine) rank++;
			o.addProperty(names[i] + "_sumScore", mine);
			o.addProperty(names[i] + "_sortNo", rank);
		}
		return o;
	}

	private double score(String user, String from) {
		double n = 0;
		for (String kind : new String[] {"client", "linkman", "reservation", "negotiation", "business", "contract"})
			for (JsonObject e : st.table(kind)) if (user.equals(s(e, "salerId")) && s(e, "createDate").compareTo(from) >= 0) n++;
		return n;
	}

	// ---------------------------------------------------------------- helpers

	static String camel(String module) {
		StringBuilder b = new StringBuilder();
		// The first part stays as sent and each later part gets a capital, so "proceeds-plan"
		// becomes "proceedsPlan".
		for (String part : module.split("-")) b.append(b.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		return b.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			// Two lower-case hex digits per byte give the 32 characters register expects.
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			// The checked exceptions of the lookup and encoding are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
