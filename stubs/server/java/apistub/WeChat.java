// Stand-in for the app's own API server (and WeChat's sns service), which can't be had here.
package apistub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** WeChat's sns sign-in endpoints under /wx/sns/: tokens for a code, their check and refresh, the profile. */
class WeChat {
    private final ApiServer s;
    private final Set<String> codes = new HashSet<>();
    private final Map<String, String> access = new HashMap<>(), refresh = new HashMap<>();

    WeChat(ApiServer s) {
        this.s = s;
    }

    Object sns(ApiServer.Req r) {
        String openid = access.get(r.s("access_token"));
        boolean valid = openid != null && openid.equals(r.s("openid"));
        switch (r.last()) {
            case "access_token":
                // The appid, secret and grant_type parameters are ignored here, unlike WeChat's
                // service, which rejects a wrong app id or secret.
                if (r.s("code").isEmpty() || !codes.add(r.s("code"))) return err(40029, "invalid code");
                return token(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
            case "refresh_token":
                openid = refresh.get(r.s("refresh_token"));
                return openid == null ? err(40030, "invalid refresh_token") : token(openid);
            case "auth":
                return valid ? err(0, "ok") : err(40001, "invalid credential, access_token is invalid");
            default:
                if (!valid) return err(40001, "invalid credential, access_token is invalid");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("openid", openid);
                m.put("nickname", "微信用户" + openid.substring(0, 4));
                m.put("headimgurl", s.base + "img/w" + openid.substring(0, 4) + ".png");
                return m;
        }
    }

    /**
     * Tokens made here never expire, and the reply has no expires_in or scope, unlike WeChat's
     * service, which sends both and expires its access token.
     */
    private Map<String, Object> token(String openid) {
        String at = UUID.randomUUID().toString(), rt = UUID.randomUUID().toString();
        access.put(at, openid);
        refresh.put(rt, openid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", at);
        m.put("refresh_token", rt);
        m.put("openid", openid);
        return m;
    }

    private static Map<String, Object> err(int code, String msg) {
        Map<String, Object> m = new HashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }
}
