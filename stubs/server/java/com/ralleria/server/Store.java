// Stands in for the app's real server, which can't be had: the in-memory store of the stand-in,
// seeded from stubs/server/data/seed.json, with the generic lookups, filters and paging its handlers share.
package com.ralleria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	final Map<String, JsonObject> byId = new HashMap<>();
	final Map<String, String> kindOf = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> fileNames = new HashMap<>();
	JsonObject dict, meta;
	private long seq;

	/** Drops everything and loads the seed file again (class path resource seed.json, else stubs/server/data). */
	synchronized void reset() {
		tables.clear(); byId.clear(); kindOf.clear(); files.clear(); fileNames.clear();
		seq = 10000;
		JsonObject seed = readSeed();
		dict = seed.getAsJsonObject("dict");
		meta = seed.getAsJsonObject("meta");
		for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
			if (t.getValue().isJsonArray()) for (JsonElement e : t.getValue().getAsJsonArray()) add(t.getKey(), e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> d : dict.entrySet())
			for (JsonElement e : d.getValue().getAsJsonArray()) index("dict", e.getAsJsonObject());
	}

	private static JsonObject readSeed() {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream("seed.json")) {
			if (in != null) return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	/** A file of the data folder (class path, else stubs/server/data), or null. */
	static byte[] dataFile(String name) {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
			if (in != null) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				return out.toByteArray();
			}
			return Files.exists(Paths.get("stubs/server/data", name)) ? Files.readAllBytes(Paths.get("stubs/server/data", name)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	List<JsonObject> table(String kind) {
		List<JsonObject> t = tables.get(kind);
		if (t == null) tables.put(kind, t = new ArrayList<>());
		return t;
	}

	JsonObject add(String kind, JsonObject e) {
		if (!e.has("id")) e.addProperty("id", nextId());
		table(kind).add(e);
		index(kind, e);
		return e;
	}

	private void index(String kind, JsonObject e) {
		byId.put(s(e, "id"), e);
		kindOf.put(s(e, "id"), kind);
	}

	void remove(String id) {
		JsonObject e = byId.remove(id);
		if (e != null) table(kindOf.remove(id)).remove(e);
	}

	String nextId() { return String.valueOf(++seq); }

	JsonObject get(String id) { return id == null || id.isEmpty() ? null : byId.get(id); }

	/** The record with this id, but only when it belongs to the given kind. */
	JsonObject get(String kind, String id) { return kind.equals(kindOf.get(id)) ? byId.get(id) : null; }

	String saveFile(String name, byte[] data) {
		String key = "f" + nextId();
		files.put(key, data);
		fileNames.put(key, name == null ? key : name);
		return key;
	}

	JsonObject metaOf(String part, String kind) {
		JsonObject p = meta.getAsJsonObject(part);
		return p != null && p.has(kind) ? p.getAsJsonObject(kind) : null;
	}

	// ---------------------------------------------------------------- values

	static String s(JsonObject e, String k) {
		JsonElement v = e == null ? null : e.get(k);
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	static double d(JsonObject e, String k) { return num(s(e, k)); }

	static double num(String v) {
		try { return Double.parseDouble(v.trim()); } catch (Exception x) { return 0; }
	}

	static boolean isNum(String v) {
		try { Double.parseDouble(v.trim()); return !v.trim().isEmpty(); } catch (Exception x) { return false; }
	}

	static List<String> ids(String list) {
		List<String> r = new ArrayList<>();
		for (String x : list.split("[,;]")) if (!x.trim().isEmpty()) r.add(x.trim());
		return r;
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/** Milliseconds of "yyyy-MM-dd[ HH:mm[:ss]]", or -1. */
	static long time(String v) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(f);
				fmt.setLenient(false);
				if (v.length() == f.length()) return fmt.parse(v).getTime();
			} catch (Exception ignore) { }
		}
		return -1;
	}

	/** Display name of any record: name, subject, title, else its text. */
	static String title(JsonObject e) {
		for (String k : new String[] {"name", "subject", "title", "content", "text"}) if (!s(e, k).isEmpty()) return s(e, k);
		return "";
	}

	/**
	 * Value at a path as the app writes it in filters and search keys: "name", "category.id" (= categoryId),
	 * "client.name" (= clientName), "business.client.name" (follows businessId, then clientId).
	 */
	String val(JsonObject e, String path) {
		if (e == null) return "";
		JsonObject alias = meta.getAsJsonObject("alias");
		if (alias.has(path)) path = alias.get(path).getAsString();
		int dot = path.indexOf('.');
		if (dot < 0) return s(e, path);
		String head = path.substring(0, dot), rest = path.substring(dot + 1);
		String flat = head + Character.toUpperCase(rest.charAt(0)) + rest.substring(1);
		if (rest.indexOf('.') < 0 && e.has(flat)) return s(e, flat);
		return val(get(s(e, head + "Id")), rest);
	}

	/** Pinyin of a name, kept by the real server beside it: whole ("beijing...") or the initials ("bj..."). */
	static String pinyin(String name, boolean head) {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder b = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] p = null;
			try { p = PinyinHelper.toHanyuPinyinStringArray(c, f); } catch (Exception ignore) { }
			String x = p != null && p.length > 0 ? p[0] : String.valueOf(c).toLowerCase();
			b.append(head ? x.substring(0, 1) : x);
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- filters, sorting, paging

	/** One jqGrid-style rule (the app's bean Rule): string and number operators. */
	boolean rule(JsonObject e, String field, String op, String data) {
		String v = val(e, field);
		data = data == null ? "" : data;
		int cmp = isNum(v) && isNum(data) ? Double.compare(num(v), num(data)) : v.compareTo(data);
		Set<String> mine = new HashSet<>(ids(v));
		mine.retainAll(ids(data));
		switch (op) {
			case "eq": return cmp == 0;
			case "ne": return cmp != 0;
			case "lt": return !v.isEmpty() && cmp < 0;
			case "le": return !v.isEmpty() && cmp <= 0;
			case "gt": return cmp > 0;
			case "ge": return cmp >= 0;
			case "bw": return v.startsWith(data);
			case "bn": return !v.startsWith(data);
			case "ew": return v.endsWith(data);
			case "en": return !v.endsWith(data);
			case "cn": return v.contains(data);
			case "nc": return !v.contains(data);
			case "nu": return v.isEmpty();
			case "nn": return !v.isEmpty();
			case "in": return !mine.isEmpty();
			case "ni": return mine.isEmpty();
			default: return true;
		}
	}

	/** filters = {"groupOp":"AND"|"OR","rules":[{"field","op","data"}]}. */
	boolean filters(JsonObject e, String json) {
		if (json == null || json.trim().isEmpty()) return true;
		JsonObject f = new JsonParser().parse(json).getAsJsonObject();
		boolean or = "OR".equalsIgnoreCase(s(f, "groupOp"));
		JsonArray rules = f.has("rules") && f.get("rules").isJsonArray() ? f.getAsJsonArray("rules") : new JsonArray();
		if (rules.size() == 0) return true;
		for (JsonElement r : rules) {
			JsonObject o = r.getAsJsonObject();
			boolean ok = rule(e, s(o, "field"), s(o, "op"), s(o, "data"));
			if (ok == or) return or;
		}
		return !or;
	}

	/** Catalog rule from meta: every field must take one of the values "a|b" ("" = empty), or ">n". */
	boolean catalog(JsonObject e, JsonObject cond) {
		if (cond == null) return true;
		for (Map.Entry<String, JsonElement> c : cond.entrySet()) {
			String want = c.getValue().getAsString(), v = s(e, c.getKey());
			if (want.startsWith(">") ? num(v) <= num(want.substring(1)) : !Arrays.asList(want.split("\\|", -1)).contains(v)) return false;
		}
		return true;
	}

	void sort(List<JsonObject> rows, final String field, String order) {
		if (field == null || field.isEmpty()) return;
		final int sign = "desc".equalsIgnoreCase(order) ? -1 : 1;
		if (sign < 0) java.util.Collections.reverse(rows); // ties: newest first
		rows.sort((a, b) -> {
			String x = val(a, field), y = val(b, field);
			return sign * (isNum(x) && isNum(y) ? Double.compare(num(x), num(y)) : x.compareTo(y));
		});
	}

	/** The paged list the app parses (EntityList): page <= 0 means everything. */
	static JsonObject page(List<JsonObject> rows, int page, int size) {
		if (size <= 0) size = 20;
		JsonArray data = new JsonArray();
		int from = page <= 0 ? 0 : (page - 1) * size, to = page <= 0 ? rows.size() : Math.min(rows.size(), from + size);
		for (int i = from; i < to; i++) data.add(rows.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("pageNum", Math.max(page, 1));
		o.addProperty("pageSize", page <= 0 ? rows.size() : size);
		o.addProperty("pageCount", page <= 0 ? 1 : (rows.size() + size - 1) / size);
		o.addProperty("totalCount", rows.size());
		o.add("dataRows", data);
		return o;
	}

	static JsonPrimitive p(String v) { return new JsonPrimitive(v); }
}
