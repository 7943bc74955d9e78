/*
 * Stand-in for the app's backend server, which can't be had (plain, in-memory; the SMS gateway and
 * the payment provider are not rebuilt). This file: the fixed data read from the small JSON files
 * in stubs/server/data (question bank, grades, subjects, areas, articles, ads, member goods,
 * coupons, latest app version, wechat QR string, WeChat users bound per phone number). Paths are
 * relative to the working directory,
 * which is the repository root.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Catalog {
    final JsonArray questions, grades, subjects, areas, articles, ads, coupons;
    final JsonObject goods, version, wechat, wechatUsers;

    private Catalog(Path dir) {
        questions = read(dir, "questions.json").getAsJsonArray();
        grades = read(dir, "grades.json").getAsJsonArray();
        subjects = read(dir, "subjects.json").getAsJsonArray();
        areas = read(dir, "areas.json").getAsJsonArray();
        articles = read(dir, "articles.json").getAsJsonArray();
        ads = read(dir, "ads.json").getAsJsonArray();
        coupons = read(dir, "coupons.json").getAsJsonArray();
        goods = read(dir, "goods.json").getAsJsonObject();
        version = read(dir, "version.json").getAsJsonObject();
        wechat = read(dir, "wechat.json").getAsJsonObject();
        wechatUsers = read(dir, "wechat-users.json").getAsJsonObject();
    }

    static Catalog load(Path dir) {
        return new Catalog(dir);
    }

    private static JsonElement read(Path dir, String name) {
        Path p = dir.resolve(name);
        try {
            return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + p.toAbsolutePath() + " (start from the repository root)", e);
        }
    }

    /** The element of arr whose field key has the string value v, or null. */
    static JsonObject find(JsonArray arr, String key, String v) {
        if (v == null) return null;
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && v.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    JsonObject grade(Integer id) {
        return id == null ? null : find(grades, "id", id.toString());
    }

    JsonObject subject(Integer id) {
        return id == null ? null : find(subjects, "id", id.toString());
    }

    /** {province, area}: the province holding area id (the area may be the province itself). */
    JsonObject[] area(Integer id) {
        if (id == null) return null;
        for (JsonElement e : areas) {
            JsonObject prov = e.getAsJsonObject();
            if (prov.get("id").getAsString().equals(id.toString())) return new JsonObject[]{prov, prov};
            JsonObject city = find(prov.getAsJsonArray("cityList"), "id", id.toString());
            if (city != null) return new JsonObject[]{prov, city};
        }
        return null;
    }

    /** Goods item by id among vip and superVip. */
    JsonObject goodsItem(String id) {
        JsonObject o = find(goods.getAsJsonArray("vip"), "id", id);
        return o != null ? o : find(goods.getAsJsonArray("superVip"), "id", id);
    }
}
