// Stand-in for the app's own API server (and WeChat's sns service), which can't be had here.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static apistub.ApiServer.ok;

/** Placeholder images, served files, and the template editor's upload and make-picture. */
class Images {
    private final ApiServer s;
    private int count;

    Images(ApiServer s) {
        this.s = s;
    }

    static BufferedImage placeholder(String key, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 255) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 6));
        g.drawString(key, size / 10, size / 2);
        g.dispose();
        return img;
    }

    void serve(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath(), name = p.substring(p.lastIndexOf('/') + 1);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("apk") ? "application/vnd.android.package-archive" : "image/" + ext.replace("jpg", "jpeg");
        if (p.startsWith("/files/")) {
            File f = new File(s.dir, name);
            if (!f.exists()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ApiServer.send(ex, type, Files.readAllBytes(f.toPath()));
            return;
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(placeholder(name.substring(0, name.lastIndexOf('.')), 240), ext, o);
        ApiServer.send(ex, type, o.toByteArray());
    }

    Object editor(ApiServer.Req r) throws IOException {
        if (r.last().equals("upload")) {
            String body = new String(r.body, "ISO-8859-1");
            String boundary = "\r\n--" + r.type.substring(r.type.indexOf("boundary=") + 9);
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4;
            String name = "u" + (++count) + ".jpg";
            Files.write(new File(s.dir, name).toPath(), Arrays.copyOfRange(r.body, start, body.indexOf(boundary, start)));
            return ok(name);
        }
        Catalogue.Expr e = s.cat.exprs.get(r.i("id"));
        String[] ids = r.s("inputIds").split(","), values = r.s("values").split("~");
        BufferedImage img = placeholder("e" + e.id, 480);
        Graphics2D g = img.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.setColor(Color.WHITE);
        int band = 480 / values.length;
        for (int i = 0; i < values.length; i++) {
            Catalogue.Input in = null;
            for (Catalogue.Input x : e.imageInputList) if (ids[i].equals(String.valueOf(x.id))) in = x;
            if (in != null && in.type == 4) {
                g.drawImage(ImageIO.read(new File(s.dir, values[i])), 20, i * band + 4, band - 8, band - 8, null);
            } else {
                g.drawString(values[i], 20, i * band + band / 2);
            }
        }
        g.dispose();
        String name = "m" + (++count) + ".png";
        ImageIO.write(img, "png", new File(s.dir, name));
        return ok(s.base + "files/" + name);
    }
}
