import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

/**
 * Builds the game's data pack (pack.big.png) from the plain-text sources in a folder.
 *
 * Usage: java tools/pack/PackBuilder.java tools/pack target/assets
 *
 * Sources, found anywhere under the source folder:
 *   *.list  entry lines "kind args...", see the comment at the top of entries.list;
 *   *.cut   cutscenes as text, written to the entry of the same relative path;
 *   *.lang  string tables as text ("@font NAME", then "KEY text" lines), same relative path;
 *   *.t     any binary entry as tokens (maps, zones, paths), written to the path less ".t", see data().
 * The font named by the .lang files is drawn from DejaVu Sans, covering every character they use.
 * Pack layout (big-endian): int count, int headerSize, short 0 (no md5), per entry int position,
 * short n + name, int csize (0 = stored), int size; then the data. Audio is always stored.
 */
public final class PackBuilder {

    static final Map<String, byte[]> pack = new TreeMap<>();
    static final TreeSet<String> stored = new TreeSet<>();
    static final List<String[]> refs = new ArrayList<>(); // {from, needed entry}
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path src = Paths.get(args.length > 0 ? args[0] : "tools/pack");
        Path out = Paths.get(args.length > 1 ? args[1] : "target/assets");
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        String fontName = null;
        TreeSet<Character> chars = new TreeSet<>();
        for (Path p : files) {
            String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
            if (rel.endsWith(".list")) {
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) entry(line.split("\\s+"));
                }
            } else if (rel.endsWith(".cut")) {
                put(rel, cut(rel, Files.readAllLines(p, StandardCharsets.UTF_8)));
            } else if (rel.endsWith(".t")) {
                put(rel.substring(0, rel.length() - 2), data(Files.readAllLines(p, StandardCharsets.UTF_8)));
            } else if (rel.endsWith(".lang")) {
                String f = lang(rel, Files.readAllLines(p, StandardCharsets.UTF_8), chars);
                if (fontName != null && !fontName.equals(f)) throw new IllegalStateException("two fonts: " + f);
                fontName = f;
            }
        }
        if (fontName != null) font(fontName, chars);
        for (String[] r : refs)
            if (!pack.containsKey(r[1])) System.err.println("warning: " + r[0] + " needs missing " + r[1]);
        Files.createDirectories(out);
        write(out.resolve("pack.big.png"));
    }

    // ---------------------------------------------------------------- entry lines

    static void entry(String[] t) throws IOException {
        String k = t[0];
        switch (k) {
            case "tex":     // tex RRGGBB[AA] name...   8x8 solid colour
                for (int i = 2; i < t.length; i++) put(t[i] + ".png", png(8, new String[] {t[1]}));
                break;
            case "texcells": // texcells name colour...   a row of 16x16 cells (1, 2, 4 or 8 of them)
                put(t[1] + ".png", png(16, Arrays.copyOfRange(t, 2, t.length)));
                break;
            case "cube":    // cube H name...   closed cube of half size H at the origin (H < 0: faces inward)
                for (int i = 2; i < t.length; i++) put(t[i] + ".obj", cube(f(t[1]), 0, 0, 0));
                break;
            case "cubeat":  // cubeat H X Y Z name...
                for (int i = 5; i < t.length; i++) put(t[i] + ".obj", cube(f(t[1]), f(t[2]), f(t[3]), f(t[4])));
                break;
            case "quad":    // quad name x0 y0 x1 y1 u0 v0 u1 v1   flat, both windings, v from the top
                put(t[1] + ".obj", quad(fs(t, 2, 8)));
                break;
            case "res": {   // res name tex nativeWidth u v w h
                Out o = new Out();
                o.name(t[2]).s(Integer.parseInt(t[3])).f(fs(t, 4, 4));
                put(t[1] + ".res", o.bytes());
                ref(t[1] + ".res", t[2] + ".png");
                break;
            }
            case "lst": {   // lst name tex mesh [tex mesh]...
                Out o = new Out();
                o.s((t.length - 2) / 2);
                for (int i = 2; i + 1 < t.length; i += 2) {
                    o.name(t[i]).name(t[i + 1]);
                    ref(t[1] + ".lst", t[i] + ".png");
                    ref(t[1] + ".lst", t[i + 1] + ".obj");
                }
                put(t[1] + ".lst", o.bytes());
                break;
            }
            case "par": {   // par name tex mesh:bone...
                Out o = new Out();
                o.name(t[2]).s(t.length - 3);
                ref(t[1] + ".par", t[2] + ".png");
                for (int i = 3; i < t.length; i++) {
                    String[] mb = t[i].split(":");
                    o.name(mb[0]).s(Integer.parseInt(mb[1]));
                    ref(t[1] + ".par", mb[0] + ".obj");
                }
                put(t[1] + ".par", o.bytes());
                break;
            }
            case "arm": {   // arm name bone:parent[:x,y,z]...   rest matrices identity or a translation, one root (-1)
                int n = t.length - 2;
                int[] parent = new int[n];
                for (int i = 0; i < n; i++) parent[i] = Integer.parseInt(t[i + 2].split(":")[1]);
                Out o = new Out();
                o.s(n);
                for (int i = 0; i < n; i++) {
                    int children = 0;
                    for (int j = 0; j < n; j++) if (parent[j] == i) children++;
                    String[] b = t[i + 2].split(":");
                    float[] at = b.length > 2 ? fs(b[2].split(","), 0, 3) : new float[3];
                    o.name(b[0]).s(parent[i]).f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, at[0], at[1], at[2], 1).identity().s(children);
                }
                put(t[1] + ".arm", o.bytes());
                break;
            }
            case "anm": {   // anm bones frames duration name...   identity keys (q 1,0,0,0 and t 0,0,0):
                            // Bone.updateMatrices uses the first value (qx) as w and the second (qw) as x
                int bones = Integer.parseInt(t[1]), frames = Integer.parseInt(t[2]);
                Out o = new Out();
                o.s(bones).s(frames).s(Integer.parseInt(t[3])).s(7);
                for (int i = 0; i < bones * frames; i++) o.f(1, 0, 0, 0, 0, 0, 0);
                for (int i = 4; i < t.length; i++) put(t[i] + ".anm", o.bytes());
                break;
            }
            case "fan": {   // fan frames time name...   meshes name_1 .. name_N
                int frames = Integer.parseInt(t[1]);
                Out o = new Out();
                o.s(frames).s(Integer.parseInt(t[2]));
                for (int i = 3; i < t.length; i++) {
                    put(t[i] + ".fan", o.bytes());
                    for (int j = 1; j <= frames; j++) ref(t[i] + ".fan", t[i] + "_" + j + ".obj");
                }
                break;
            }
            case "pan": {   // pan time name emitter... [/ debris...]   two keys: growing and fading out
                Out o = new Out();
                int slash = Arrays.asList(t).indexOf("/");
                int end = slash < 0 ? t.length : slash;
                o.s(2).s(Integer.parseInt(t[1])).s(end - 3);
                for (int i = 3; i < end; i++) o.name(t[i]).f(0, 0, 0, 1, 1, 1, 1).f(0, 1, 0, 2, 2, 2, 0);
                o.s(slash < 0 ? 0 : t.length - slash - 1);
                for (int i = slash + 1; slash >= 0 && i < t.length; i++)
                    o.name(t[i]).f(0, 0, 0, 0, 0, 0, 1).f(1, 1, 0, 90, 45, 0, 0);
                put(t[2] + ".pan", o.bytes());
                break;
            }
            case "box":     // box name minX maxX minY maxY minZ maxZ
                put(t[1] + ".box", new Out().f(fs(t, 2, 6)).bytes());
                break;
            case "sph":     // sph name x y z r
                put(t[1] + ".sph", new Out().f(fs(t, 2, 4)).bytes());
                break;
            case "ref":     // ref name x y z
                put(t[1] + ".ref", new Out().f(fs(t, 2, 3)).bytes());
                break;
            case "mp3":     // mp3 name...   a few silent MPEG-1 Layer III frames, stored
                for (int i = 1; i < t.length; i++) {
                    put(t[i] + ".mp3", silentMp3(4));
                    stored.add(t[i] + ".mp3");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown kind: " + String.join(" ", t));
        }
    }

    // ---------------------------------------------------------------- cutscenes

    /**
     * "frames N", "speed S", then one line per node: NAME ORDER [ARG] channels. The name prefix
     * gives the type: cam (11 channels: tx ty tz rx ry rz sx sy sz alpha zoom), lst/prt/msk (ARG =
     * group suffix, 10 channels), obj (ARG = name, 10 channels), trig (ARG = name, then a frame).
     * A channel is one number (constant) or N comma-separated numbers (one per frame).
     */
    static byte[] cut(String rel, List<String> lines) throws IOException {
        int frames = 0;
        float speed = 25;
        List<String[]> nodes = new ArrayList<>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split("\\s+");
            if (t[0].equals("frames")) frames = Integer.parseInt(t[1]);
            else if (t[0].equals("speed")) speed = f(t[1]);
            else nodes.add(t);
        }
        if (frames < 2) throw new IllegalStateException(rel + ": needs at least 2 frames");
        Out o = new Out();
        o.s(frames).f(speed).s(nodes.size());
        boolean cam = false;
        for (String[] t : nodes) {
            String n = t[0];
            o.s(Integer.parseInt(t[1])).name(n);
            int c = 2;
            if (n.startsWith("cam")) {
                cam = true;
            } else if (n.startsWith("lst") || n.startsWith("prt") || n.startsWith("msk")) {
                o.name(t[c]);
                ref(rel, rel + t[c++] + ".lst");
            } else if (n.startsWith("obj")) {
                o.name(t[c++]);
            } else if (n.startsWith("trig")) {
                o.name(t[c]).s(Integer.parseInt(t[c + 1]));
                continue;
            } else {
                throw new IllegalStateException(rel + ": unknown node " + n);
            }
            int want = n.startsWith("cam") ? 11 : 10;
            if (t.length - c != want) throw new IllegalStateException(rel + ": " + n + " needs " + want + " channels");
            for (int i = c; i < t.length; i++) {
                String[] v = t[i].split(",");
                if (v.length == 1) {
                    o.b(0).f(f(v[0]));
                } else {
                    if (v.length != frames) throw new IllegalStateException(rel + ": " + n + " channel needs " + frames + " values");
                    o.b(1);
                    for (String x : v) o.f(f(x));
                }
            }
        }
        if (!cam) throw new IllegalStateException(rel + ": needs a cam node");
        return o.bytes();
    }

    // ---------------------------------------------------------------- strings and font

    /** "@font NAME", then "KEY text" lines (text = rest of the line, UTF-8). Returns the font name. */
    static String lang(String rel, List<String> lines, TreeSet<Character> chars) throws IOException {
        String font = null;
        List<String[]> kv = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isBlank() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            String key = sp < 0 ? line : line.substring(0, sp);
            String val = sp < 0 ? "" : line.substring(sp + 1).trim();
            if (key.equals("@font")) font = val;
            else kv.add(new String[] {key, val});
        }
        if (font == null) throw new IllegalStateException(rel + ": no @font line");
        Out o = new Out();
        o.name(font).s(kv.size());
        for (String[] e : kv) {
            o.name(e[0]).s(e[1].length());
            for (char ch : e[1].toCharArray()) {
                o.d.writeInt(ch);
                if (ch < 0xFF01 || ch > 0xFF07) chars.add(ch); // U+FF01..FF07 are TextLabel markers, never drawn
            }
        }
        put(rel, o.bytes());
        ref(rel, font + ".png");
        ref(rel, font + ".id");
        return font;
    }

    /** White glyphs on a transparent 512x512 texture; .id rects are in texture space, y from the top. */
    static void font(String name, TreeSet<Character> used) throws Exception {
        for (char c = ' '; c <= '~'; c++) used.add(c);
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(30f);
        int size = 512;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getAscent() + fm.getDescent();
        int x = 1, y = 1;
        Out o = new Out();
        o.s(used.size());
        for (char c : used) {
            if (!font.canDisplay(c)) System.err.println("warning: font has no glyph for U+" + Integer.toHexString(c));
            int w = Math.max(1, fm.charWidth(c));
            if (x + w + 1 > size) { x = 1; y += h + 2; }
            if (y + h + 1 > size) throw new IllegalStateException("font texture full");
            g.drawString(String.valueOf(c), x, y + fm.getAscent());
            o.d.writeInt(c);
            o.f(x / (float) size, y / (float) size, w / (float) size, h / (float) size);
            x += w + 2;
        }
        g.dispose();
        put(name + ".png", png(img));
        put(name + ".id", o.bytes());
    }

    // ---------------------------------------------------------------- generated content

    static byte[] png(int cell, String[] colours) throws IOException {
        BufferedImage img = new BufferedImage(cell * colours.length, cell, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < colours.length; i++) {
            long v = Long.parseLong(colours[i], 16);
            int argb = colours[i].length() == 8 ? (int) ((v >>> 8) | ((v & 0xFF) << 24)) : (int) (0xFF000000L | v);
            for (int yy = 0; yy < cell; yy++)
                for (int xx = 0; xx < cell; xx++) img.setRGB(i * cell + xx, yy, argb);
        }
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** 24 vertices (x y z u v), 36 indices, counter-clockwise seen from outside; h < 0 turns it inside out. */
    static byte[] cube(float h, float cx, float cy, float cz) throws IOException {
        int[][] faces = { // normal axis/sign, then u and v axes with u x v = normal
            {0, 1, 2}, {0, 2, 1}, {1, 2, 0}, {1, 0, 2}, {2, 0, 1}, {2, 1, 0}};
        int[] signs = {1, -1, 1, -1, 1, -1};
        float a = Math.abs(h);
        Out o = new Out();
        o.s(36).s(24);
        for (int f = 0; f < 6; f++) {
            int b = f * 4;
            if (h > 0) o.s(b).s(b + 1).s(b + 2).s(b).s(b + 2).s(b + 3);
            else o.s(b).s(b + 2).s(b + 1).s(b).s(b + 3).s(b + 2);
        }
        float[][] corners = {{-1, -1, 0, 1}, {1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};
        for (int f = 0; f < 6; f++) {
            int n = faces[f][0], u = faces[f][1], v = faces[f][2];
            for (float[] c : corners) {
                float[] p = new float[3];
                p[n] = signs[f] * a;
                p[u] = c[0] * a;
                p[v] = c[1] * a;
                o.f(p[0] + cx, p[1] + cy, p[2] + cz, c[2], c[3]);
            }
        }
        return o.bytes();
    }

    static byte[] quad(float[] q) throws IOException {
        float x0 = q[0], y0 = q[1], x1 = q[2], y1 = q[3], u0 = q[4], v0 = q[5], u1 = q[6], v1 = q[7];
        Out o = new Out();
        o.s(12).s(4);
        for (int i : new int[] {0, 1, 2, 0, 2, 3, 0, 2, 1, 0, 3, 2}) o.s(i);
        o.f(x0, y0, 0, u0, v1).f(x1, y0, 0, u1, v1).f(x1, y1, 0, u1, v0).f(x0, y1, 0, u0, v0);
        return o.bytes();
    }

    /** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames with empty side info (silence). */
    static byte[] silentMp3(int frames) {
        byte[] b = new byte[104 * frames];
        for (int i = 0; i < frames; i++) {
            b[i * 104] = (byte) 0xFF;
            b[i * 104 + 1] = (byte) 0xFB;
            b[i * 104 + 2] = (byte) 0x10;
            b[i * 104 + 3] = (byte) 0xC4;
        }
        return b;
    }

    // ---------------------------------------------------------------- pack

    static void write(Path file) throws IOException {
        List<String> names = new ArrayList<>(pack.keySet());
        List<byte[]> data = new ArrayList<>();
        int[] csize = new int[names.size()];
        int header = 10;
        for (int i = 0; i < names.size(); i++) {
            byte[] raw = pack.get(names.get(i));
            byte[] z = stored.contains(names.get(i)) ? raw : deflate(raw);
            if (z.length < raw.length) csize[i] = z.length;
            data.add(csize[i] > 0 ? z : raw);
            header += 14 + names.get(i).getBytes(StandardCharsets.US_ASCII).length;
        }
        Out o = new Out();
        o.d.writeInt(names.size());
        o.d.writeInt(header);
        o.s(0);
        int pos = 0;
        for (int i = 0; i < names.size(); i++) {
            o.d.writeInt(pos);
            o.name(names.get(i));
            o.d.writeInt(csize[i]);
            o.d.writeInt(pack.get(names.get(i)).length);
            pos += data.get(i).length;
        }
        for (byte[] d : data) o.d.write(d);
        Files.write(file, o.bytes());
        System.out.println(file + ": " + names.size() + " entries, " + Files.size(file) + " bytes");
    }

    static byte[] deflate(byte[] raw) {
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) b.write(buf, 0, d.deflate(buf));
        d.end();
        return b.toByteArray();
    }

    /**
     * Binary data as whitespace-separated tokens, '#' to the end of a line a comment: 'NAME a name
     * (short length + bytes), sN a short, iN an int, bN a byte, a plain number a float, M(x,y,z) or
     * M(x,y,z,yaw) a matrix (16 floats, column-major, yaw in degrees about y), and @count a short
     * holding the number of the lines after it that hold tokens (one record a line).
     */
    static byte[] data(List<String> lines) throws IOException {
        Out o = new Out();
        for (int l = 0; l < lines.size(); l++) {
            String line = lines.get(l).replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            for (String t : line.split("\\s+")) {
                if (t.equals("@count")) {
                    o.s((int) lines.subList(l + 1, lines.size()).stream()
                            .filter(x -> !x.replaceAll("#.*", "").trim().isEmpty()).count());
                } else if (t.startsWith("'")) {
                    o.name(t.substring(1));
                } else if (t.startsWith("M(")) {
                    float[] v = fs(t.substring(2, t.length() - 1).split(","), 0, t.split(",").length);
                    double a = Math.toRadians(v.length > 3 ? v[3] : 0);
                    float c = (float) Math.cos(a), n = (float) Math.sin(a);
                    o.f(c, 0, -n, 0, 0, 1, 0, 0, n, 0, c, 0, v[0], v[1], v[2], 1);
                } else if (t.matches("s-?\\d+")) {
                    o.s(Integer.parseInt(t.substring(1)));
                } else if (t.matches("i-?\\d+")) {
                    o.d.writeInt(Integer.parseInt(t.substring(1)));
                } else if (t.matches("b-?\\d+")) {
                    o.b(Integer.parseInt(t.substring(1)));
                } else {
                    o.f(f(t));
                }
            }
        }
        return o.bytes();
    }

    // ---------------------------------------------------------------- helpers

    static void put(String name, byte[] data) {
        if (pack.put(name, data) != null) System.err.println("warning: " + name + " defined twice");
    }

    static void ref(String from, String needed) {
        refs.add(new String[] {from, needed});
    }

    static float f(String s) {
        return Float.parseFloat(s);
    }

    static float[] fs(String[] t, int from, int n) {
        if (t.length != from + n) throw new IllegalArgumentException("expected " + n + " numbers: " + String.join(" ", t));
        float[] r = new float[n];
        for (int i = 0; i < n; i++) r[i] = f(t[from + i]);
        return r;
    }

    /** Big-endian writer with the pack's primitives. */
    static final class Out {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(buf);

        Out s(int v) throws IOException { d.writeShort(v); return this; }
        Out b(int v) throws IOException { d.writeByte(v); return this; }
        Out f(float... v) throws IOException { for (float x : v) d.writeFloat(x); return this; }
        Out name(String n) throws IOException {
            byte[] b = n.getBytes(StandardCharsets.US_ASCII);
            d.writeShort(b.length);
            d.write(b);
            return this;
        }
        Out identity() throws IOException { return f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1); }
        byte[] bytes() { return buf.toByteArray(); }
    }
}
