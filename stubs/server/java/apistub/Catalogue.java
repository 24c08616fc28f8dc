// Stand-in for the app's own API server (and WeChat's sns service), which can't be had here.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static apistub.ApiServer.ok;

/** The catalogue (catalogue.json) and the home, 斗图, pack and search routes over it. */
class Catalogue {
    static final int SIZE = 6;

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
        String name;
        List<Integer> packs;
    }

    static class Data {
        String newFeature;
        List<Menu> menu;
        List<Expr> expressions;
        List<Pack> packs;
        List<Category> categories;
        Map<String, List<Integer>> packExpressions, home, doutu;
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

    private List<Expr> ex(List<Integer> ids) {
        List<Expr> l = new ArrayList<>();
        if (ids != null) for (int id : ids) l.add(exprs.get(id));
        return l;
    }

    private List<Pack> pk(List<Integer> ids) {
        List<Pack> l = new ArrayList<>();
        if (ids != null) for (int id : ids) l.add(packs.get(id));
        return l;
    }

    Object home(ApiServer.Req r) {
        if (r.last().equals("module")) return ok(page(ex(data.home.get(r.s("moduleId"))), r.i("pageNum")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("menu", data.menu);
        d.put("recommend", page(ex(data.home.get("1")), 1));
        d.put("hot", page(ex(data.home.get("2")), 1));
        d.put("material", page(ex(data.home.get("3")), 1));
        d.put("more", page(ex(data.home.get("4")), 1));
        return ok(d);
    }

    Object doutu(ApiServer.Req r) {
        if (r.last().equals("module")) {
            List<Integer> ids = data.doutu.get(r.s("module"));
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
                for (Expr e : data.expressions) if (e.tagList != null) for (Tag t : e.tagList) words.add(t.name);
                return ok(new ArrayList<>(words).subList(0, Math.min(10, words.size())));
            case "suggest":
                for (Expr e : data.expressions) {
                    if (e.name.contains(w)) words.add(e.name);
                    if (e.tagList != null) for (Tag t : e.tagList) if (t.name.contains(w)) words.add(t.name);
                }
                return ok(new ArrayList<>(words));
        }
        List<Expr> images = new ArrayList<>(), modules = new ArrayList<>();
        for (Expr e : data.expressions) {
            boolean hit = e.name.contains(w);
            if (e.tagList != null) for (Tag t : e.tagList) hit |= t.name.contains(w);
            if (hit) (e.type == 0 ? images : modules).add(e);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (r.s("searchType").equals("1")) {
            d.put("imagesList", page(images, r.i("pageNum")));
            return ok(d);
        }
        searched.merge(w, 1, Integer::sum);
        d.put("imagesList", images);
        d.put("imageModuleList", modules);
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
