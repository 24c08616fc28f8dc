// Stand-in for the app's own API server (and WeChat's sns service), which can't be had here.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static apistub.ApiServer.ok;

/** The catalogue (catalogue.json) and the home, 斗图, pack and search routes over it. */
class Catalogue {
    /** Items per page of a paged list, more than a phone's screen holds; the 首页 sections show the first SECTION. */
    static final int SIZE = 30, SECTION = 6;
    /** Expressions made for each series, and packs made for each category, after the named ones. */
    static final int MADE = 40;

    static class Tag {
        String name, colorValue;
    }

    static class Input {
        int id, type, maxlength, width, height;
        String placeholder, content;
        List<String> options;
    }

    static class Expr {
        int id, type;
        String name, url;
        List<Tag> tagList;
        List<Input> imageInputList;
    }

    static class Pack {
        int id, browseNum;
        String name, coverUrl, banner, categoryName;
    }

    static class Menu {
        int id, haveNew;
        String name, coverUrl;
    }

    static class Category {
        int id;
        String name, tag;
        List<Integer> packs;
    }

    static class Series {
        String name, colorValue, ext;
    }

    static class Data {
        String newFeature;
        List<Menu> menu;
        List<Expr> expressions;
        List<Pack> packs;
        List<Category> categories;
        List<Series> series;
        /** Lists of ids; a name in a list stands for the expressions with that tag, or the packs of that category. */
        Map<String, List<String>> packExpressions, home, doutu;
    }

    final Data data;
    final Map<Integer, Expr> exprs = new HashMap<>();
    final Map<Integer, Pack> packs = new HashMap<>();
    final List<Pack> hot = new ArrayList<>();
    final Map<String, Integer> searched = new HashMap<>();

    Catalogue(ApiServer s) throws IOException {
        data = ApiServer.GSON.fromJson(new InputStreamReader(Catalogue.class.getResourceAsStream("/catalogue.json"), "UTF-8"), Data.class);
        String img = s.base + "img/";
        for (Menu m : data.menu) m.coverUrl = img + "m" + m.id + ".png";
        for (int k = 0; k < data.series.size(); k++) {
            Series t = data.series.get(k);
            Tag tag = new Tag();
            tag.name = t.name;
            tag.colorValue = t.colorValue;
            for (int i = 1; i <= MADE; i++) {
                Expr e = new Expr();
                e.id = 1000 * (k + 1) + i;
                e.name = t.name + i;
                e.url = "img/e" + e.id + "." + (t.ext != null ? t.ext : "png");
                e.tagList = Collections.singletonList(tag);
                data.expressions.add(e);
            }
        }
        for (Category c : data.categories) {
            for (int i = 1; i <= MADE; i++) {
                Pack p = new Pack();
                p.id = 100 * c.id + i;
                p.name = c.name + "合集" + i;
                p.browseNum = i;
                data.packs.add(p);
                c.packs.add(p.id);
                data.packExpressions.put(String.valueOf(p.id), Collections.singletonList(c.tag));
            }
        }
        for (Expr e : data.expressions) {
            e.url = s.base + (e.url != null ? e.url : "img/e" + e.id + ".png");
            exprs.put(e.id, e);
        }
        for (Pack p : data.packs) {
            p.coverUrl = img + "p" + p.id + ".png";
            p.banner = img + "b" + p.id + ".png";
            packs.put(p.id, p);
        }
        for (Category c : data.categories) {
            Pack v = new Pack();
            v.id = c.id;
            v.name = c.name;
            v.coverUrl = img + "c" + c.id + ".png";
            hot.add(v);
            for (int id : c.packs) packs.get(id).categoryName = c.name;
        }
    }

    static <T> List<T> page(List<T> l, int p) {
        int from = Math.min(l.size(), (p - 1) * SIZE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + SIZE)));
    }

    private List<Expr> ex(List<?> ids) {
        LinkedHashSet<Expr> l = new LinkedHashSet<>();
        if (ids != null) for (Object o : ids) {
            String id = String.valueOf(o);
            if (id.matches("\\d+")) l.add(exprs.get(Integer.valueOf(id)));
            else for (Expr e : data.expressions) for (Tag t : e.tagList) if (t.name.equals(id)) l.add(e);
        }
        return new ArrayList<>(l);
    }

    private List<Pack> pk(List<?> ids) {
        LinkedHashSet<Pack> l = new LinkedHashSet<>();
        if (ids != null) for (Object o : ids) {
            String id = String.valueOf(o);
            if (id.matches("\\d+")) l.add(packs.get(Integer.valueOf(id)));
            else for (Pack p : data.packs) if (id.equals(p.categoryName)) l.add(p);
        }
        return new ArrayList<>(l);
    }

    private List<Expr> section(String module) {
        List<Expr> l = ex(data.home.get(module));
        return l.subList(0, Math.min(SECTION, l.size()));
    }

    Object home(ApiServer.Req r) {
        if (r.last().equals("module")) return ok(page(ex(data.home.get(r.s("moduleId"))), r.i("pageNum")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("menu", data.menu);
        d.put("recommend", section("1"));
        d.put("hot", section("2"));
        d.put("material", section("3"));
        d.put("more", page(ex(data.home.get("4")), 1));
        return ok(d);
    }

    Object doutu(ApiServer.Req r) {
        if (r.last().equals("module")) {
            List<String> ids = data.doutu.get(r.s("module"));
            return ok(r.s("module").equals("4") ? page(ex(ids), r.i("pageNum")) : page(pk(ids), r.i("pageNum")));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        List<Pack> hotPacks = pk(data.doutu.get("2"));
        d.put("news", pk(data.doutu.get("1")));
        d.put("hot", hotPacks);
        d.put("netFriend", pk(data.doutu.get("3")));
        d.put("hotUse", page(ex(data.doutu.get("4")), 1));
        d.put("emoticonCount", hotPacks.size());
        return ok(d);
    }

    Object pack(ApiServer.Req r) {
        switch (r.last()) {
            case "hot":
                return ok(hot);
            case "category":
                List<Integer> ids = null;
                for (Category c : data.categories) if (c.id == r.i("id")) ids = c.packs;
                return ok(page(pk(ids), r.i("pageNum")));
            default:
                if (r.i("pageNum") == 1) packs.get(r.i("id")).browseNum++;
                return ok(page(ex(data.packExpressions.get(r.s("id"))), r.i("pageNum")));
        }
    }

    Object search(ApiServer.Req r) {
        String w = r.s("word");
        LinkedHashSet<String> words = new LinkedHashSet<>();
        switch (r.last()) {
            case "hot":
                List<String> counted = new ArrayList<>(searched.keySet());
                counted.sort((a, b) -> searched.get(b) - searched.get(a));
                words.addAll(counted);
                for (Expr e : data.expressions) for (Tag t : e.tagList) words.add(t.name);
                return ok(new ArrayList<>(words).subList(0, Math.min(10, words.size())));
            case "suggest":
                for (Expr e : data.expressions) {
                    if (e.name.contains(w)) words.add(e.name);
                    for (Tag t : e.tagList) if (t.name.contains(w)) words.add(t.name);
                }
                return ok(new ArrayList<>(words));
        }
        List<Expr> images = new ArrayList<>(), modules = new ArrayList<>();
        for (Expr e : data.expressions) {
            boolean hit = e.name.contains(w);
            for (Tag t : e.tagList) hit |= t.name.contains(w);
            if (hit) (e.type == 0 ? images : modules).add(e);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (r.s("searchType").equals("1")) {
            d.put("imagesList", page(images, r.i("pageNum")));
            return ok(d);
        }
        searched.merge(w, 1, Integer::sum);
        d.put("imagesList", page(images, r.i("pageNum")));
        d.put("imageModuleList", page(modules, r.i("pageNum")));
        d.put("recommend", images.isEmpty() && modules.isEmpty() ? ex(data.home.get("1")) : new ArrayList<>());
        return ok(d);
    }

    void page(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        Expr e = exprs.get(Integer.valueOf(p.replaceAll("\\D", "")));
        ApiServer.send(ex, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + e.name
                + "</title></head><body><h1>" + e.name + "</h1><p>斗图大赛进行中</p></body></html>").getBytes("UTF-8"));
    }
}
