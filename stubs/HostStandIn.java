// HostStandIn: a stand-in for the host application server. It is NOT the real host (a separate
// program that is not part of this project); it only lets the Swing client run and be tested.
// It plays the host's side of the client's wire format and writes its own bytes
// (it uses none of the client's classes): it signs the client on (TCP mode) or greets it (local
// mode), runs the handshake (commands 10, 68, 69, 17, 74), then runs a SCRIPT of steps, logging one
// readable line for every step and for everything the client sends.
//
// Usage (Java 17, no build step; options may come before or after SCRIPT):
//   java stubs/HostStandIn.java [options] SCRIPT
//   -port=N             listen on 127.0.0.1:N (default 8060), accept one client; it must sign on
//   -x=HOST:PORT        connect to HOST:PORT instead (the client's local mode), greet with 03 01
//   -user=U -password=P the sign-on accepted (default appx / appx)
//   -features=HEX       server feature mask sent with command 68 (default fffb)
//   -pid=TEXT           process id sent with command 69 (default: this process's pid)
//   -log=FILE           log there instead of stdout (with -x the default is TMPDIR/HostStandIn.log)
//   -save=DIR           folder for uploaded files (default: the current folder)
// Script steps, one a line (# comments; file names relative to the script's folder):
//   ping | end | sleep MS | wait | url URL | keymap ID KEYCODE:MODS:OPTION ...
//   screen FILE [nowait] | tokens GROUP a|b|c | applist a|b | filelist a|b | fieldlist a|b
//   download LOCALFILE [NAME] | upload [NAME] | destroy HANDLE
//   create CLASS [ARG ...] | invoke HANDLE METHOD [ARG ...]   (ARG: I:12 Z:true S:text S:"a b";
//   HANDLE $ = the last created handle)
// Screen files (0-based cells): text R C TEXT | attr R C LEN HEX | ext R C LEN HEX
//   box R1 C1 R2 C2 [MASK] | field R C ROWS COLS TYPE [SPECIAL] [DATA] | fieldtoken GROUP AP VER ID SIG
//   button BOX R C ROWS COLS DATA | menu DATA | item DATA | cursor R C | mode HEX | timeout MS
//   keymap ID | tokens GROUP a|b|c        See stubs/example.script and stubs/example.screen.
// Guards for client quirks: a filler header follows each keymap past the third; after a SHOW it does
// not wait for, it still serves requests (token lists) for 0.5 s of quiet; it does not wait on WAIT
// without SHOW; replies to create/invoke time out after 30 s. "wait" also counts an answer
// or event that arrived since the host last sent something.

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class HostStandIn {
    static final Charset L1 = StandardCharsets.ISO_8859_1;
    static final int REPLY_TIMEOUT_MS = 30000;       // replies to 64/65
    static final List<String> OPTIONS = List.of("port", "x", "user", "password", "features", "pid", "log", "save");
    static final List<String> STEPS = List.of("ping", "end", "sleep", "keymap", "screen", "wait", "url", "tokens",
            "applist", "filelist", "fieldlist", "download", "upload", "create", "invoke", "destroy");
    static final List<String> SENDS = List.of("ping", "keymap", "screen", "url", "download", "upload", "create",
            "invoke", "destroy");

    static PrintStream log = System.out;
    static Socket sock;
    static DataInputStream in;        // buffered; the client writes unbuffered
    static DataOutputStream out;      // buffered, flushed after each message
    static int H, W;                  // grid rows and columns, learned at attach
    static int pending;               // answers / object events read while not waiting for one
    static int lastHandle;
    static Path base, saveDir;
    static final Map<Integer, List<String>> tokens = new HashMap<>();
    static final Map<Integer, List<String>> lists = new HashMap<>();   // by request 28, 29, 49
    static final Set<String> keymapIds = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        String script = null;
        for (String a : args) {
            int eq = a.indexOf('=');
            if (a.startsWith("-") && eq > 1 && OPTIONS.contains(a.substring(1, eq)))
                opt.put(a.substring(1, eq), a.substring(eq + 1));
            else if (!a.startsWith("-") && script == null)
                script = a;
            else
                usage("unexpected argument " + a);
        }
        if (script == null) usage("no SCRIPT given");
        String x = opt.get("x");
        String logFile = opt.getOrDefault("log",
                x == null ? null : Paths.get(System.getProperty("java.io.tmpdir"), "HostStandIn.log").toString());
        if (logFile != null) log = new PrintStream(new FileOutputStream(logFile), true, "ISO-8859-1");
        Path scriptPath = Paths.get(script).toAbsolutePath();
        base = scriptPath.getParent();
        saveDir = Paths.get(opt.getOrDefault("save", "."));
        List<String> lines = Files.readAllLines(scriptPath, L1);
        for (int i = 0; i < lines.size(); i++) {
            String[] w = words(lines.get(i));
            if (w.length > 0 && !w[0].startsWith("#") && !STEPS.contains(w[0]))
                fail(script + ":" + (i + 1) + ": unknown step " + w[0]);
        }
        try {
            if (x != null) {
                int colon = x.lastIndexOf(':');
                sock = new Socket(x.substring(0, colon), Integer.parseInt(x.substring(colon + 1)));
            } else {
                int port = Integer.parseInt(opt.getOrDefault("port", "8060"));
                try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
                    log("listening on 127.0.0.1:" + port);
                    sock = ss.accept();
                }
            }
        } catch (IOException | RuntimeException e) {
            quit(1, "cannot " + (x != null ? "connect to " + x : "listen") + ": " + e);
        }
        in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
        try {
            if (x != null) {
                out.write(new byte[] {3, 1});
                out.flush();
                log("connected to " + x + ", greeting 03 01 sent");
            } else {
                log("client connected from " + sock.getRemoteSocketAddress());
                login(opt.getOrDefault("user", "appx"), opt.getOrDefault("password", "appx"));
            }
            handshake((int) Long.parseLong(opt.getOrDefault("features", "fffb"), 16),
                    opt.getOrDefault("pid", String.valueOf(ProcessHandle.current().pid())));
            runScript(script, lines);
            log("script done; serving until the client closes");
            while (true) handleOne();
        } catch (EOFException | SocketException e) {
            quit(0, "client closed");
        } catch (SocketTimeoutException e) {
            quit(1, "no reply from the client within " + REPLY_TIMEOUT_MS / 1000 + " s");
        } catch (IOException e) {
            quit(1, "error: " + e);
        }
    }

    static void usage(String why) {
        System.err.println("HostStandIn: " + why + "\nusage: java stubs/HostStandIn.java [-port=N | -x=HOST:PORT]"
                + " [-user=U] [-password=P] [-features=HEX] [-pid=TEXT] [-log=FILE] [-save=DIR] SCRIPT");
        System.exit(2);
    }

    static void log(String s) { log.println(s); log.flush(); }

    static void quit(int code, String s) { log(s); System.exit(code); }

    static void fail(String s) {
        log("error: " + s);
        if (log != System.out) System.err.println("HostStandIn: " + s);
        System.exit(2);
    }

    // ---- wire helpers ------------------------------------------------------------------------

    static void hdr(int cmd) throws IOException { out.writeInt(1); out.writeByte(cmd); }

    static void ints(DataOutputStream d, int... v) throws IOException { for (int i : v) d.writeInt(i); }

    static void wstr(String s) throws IOException { byte[] b = s.getBytes(L1); out.writeInt(b.length); out.write(b); }

    static String str() throws IOException {
        int n = in.readInt();
        if (n < 0 || n > (1 << 20)) throw new IOException("string length " + n + ": out of step");
        byte[] b = new byte[n]; in.readFully(b);
        return new String(b, L1);
    }

    static boolean status() throws IOException { return (in.readUnsignedShort() & 0xff) != 0; }   // code, success

    static byte[] pad(String s, int n) { return String.format("%-" + n + "." + n + "s", s).getBytes(L1); }

    // ---- sign-on and handshake ---------------------------------------------------------------

    static void login(String user, String pass) throws IOException {
        int vers = in.readInt();
        String u = str(), p = str(), oper = str(), invoke = str(), device = str(), alang = str();
        int secure = in.readUnsignedByte();
        log("login vers=" + vers + " user=" + u + " oper=" + oper + " invoke=" + invoke + " device=" + device
                + " alanguage=" + alang + " secure=" + secure);
        boolean ok = u.equals(user) && p.equals(pass);
        out.write(new byte[] {(byte) (ok ? 1 : 0), 1});     // loginOK, serverOK
        out.writeInt(4); wstr(ok ? "Welcome" : "Incorrect login"); out.flush();
        if (!ok) { sock.close(); quit(1, "login refused"); }
        log("login ok");
    }

    static void handshake(int srvMask, String pid) throws IOException {
        hdr(10); out.flush();
        log("init vers=" + in.readInt());
        hdr(68); out.writeInt(srvMask); out.flush();
        int cli = in.readInt();
        log(String.format("features client=%x common=%x server=%x", cli, cli & srvMask, srvMask));
        hdr(69); wstr(pid); out.flush();
        log("procid pid=" + pid);
        hdr(17); out.flush();
        H = in.readInt() - 1; W = in.readInt() - 1;
        log("attach rows=" + H + " cols=" + W);
        if (H < 4 || W < 1 || H * W > 1000000) throw new IOException("implausible grid " + H + "x" + W);
        hdr(74); out.write("ENGYyNn".getBytes(L1)); out.flush();
        log("langid ENG yes=Yy no=Nn");
    }

    // ---- the script --------------------------------------------------------------------------

    static void runScript(String name, List<String> lines) throws IOException {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            log("step " + (i + 1) + ": " + line);
            try {
                step(line, words(line));
            } catch (NumberFormatException | IndexOutOfBoundsException | NoSuchFileException e) {
                fail(name + ":" + (i + 1) + ": bad step (" + e + ")");
            }
        }
    }

    static void step(String line, String[] w) throws IOException {
        if (pending > 0 && SENDS.contains(w[0])) {   // "wait" waits for what comes after this step
            log("wait count cleared: " + pending + " earlier answer(s) or event(s) are not waited for");
            pending = 0;
        }
        switch (w[0]) {
            case "ping" -> { hdr(25); out.flush(); }
            case "end" -> { hdr(14); out.flush(); sock.close(); quit(0, "end"); }
            case "sleep" -> drain(Long.parseLong(w[1]), false);
            case "wait" -> {
                if (pending > 0) { pending--; log("wait: the answer or event had already arrived"); }
                else serve(true);
            }
            case "url" -> { hdr(26); wstr(rest(line, 1)); out.flush(); }
            case "tokens" -> tokens.put(Integer.parseInt(w[1]), list(rest(line, 2)));
            case "applist" -> lists.put(28, list(rest(line, 1)));
            case "filelist" -> lists.put(29, list(rest(line, 1)));
            case "fieldlist" -> lists.put(49, list(rest(line, 1)));
            case "keymap" -> keymap(w);
            case "screen" -> sendScreen(base.resolve(w[1]), w.length > 2 && w[2].equals("nowait"));
            case "download" -> download(base.resolve(w[1]), w.length > 2 ? w[2] : "");
            case "upload" -> upload(w.length > 1 ? w[1] : "");
            case "create" -> {
                byte[] a = args(w, 2);
                hdr(64); wstr(w[1]); out.write(a); out.flush();
                sock.setSoTimeout(REPLY_TIMEOUT_MS);
                lastHandle = in.readInt(); int err = in.readInt();
                sock.setSoTimeout(0);
                log("create handle=" + lastHandle + " error=" + err);
            }
            case "invoke" -> {
                int h = handle(w[1]);
                byte[] a = args(w, 3);
                hdr(65); out.writeInt(h); wstr(w[2]); out.write(a); out.flush();
                sock.setSoTimeout(REPLY_TIMEOUT_MS);
                int err = in.readInt(); String value = value();
                sock.setSoTimeout(0);
                log("invoke " + w[2] + " error=" + err + " value=" + value);
            }
            case "destroy" -> { int h = handle(w[1]); hdr(66); out.writeInt(h); out.flush(); }
            default -> fail("unknown step " + w[0]);
        }
    }

    static void keymap(String[] w) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(pad(w[1], 4));
        d.writeInt(w.length - 2);
        for (int i = 2; i < w.length; i++) {
            String[] f = w[i].split(":");
            for (int k = 0; k < 3; k++) d.writeInt(Integer.parseInt(f[k]));
        }
        hdr(19);
        out.write(b.toByteArray());
        keymapIds.add(new String(pad(w[1], 4), L1));
        if (keymapIds.size() > 3) {   // the client drops one header after each map past its third
            hdr(0);
            log("keymap filler header sent (client holds " + keymapIds.size() + " maps)");
        }
        out.flush();
    }

    static int handle(String s) { return s.equals("$") ? lastHandle : Integer.parseInt(s); }

    static byte[] args(String[] w, int from) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(w.length - from);
        for (int i = from; i < w.length; i++) {
            String a = w[i], v = a.length() >= 2 ? a.substring(2) : "";
            if (a.startsWith("I:")) { d.writeByte('I'); d.writeInt(Integer.parseInt(v)); }
            else if (a.startsWith("Z:")) { d.writeByte('Z'); d.writeByte(v.equals("true") || v.equals("1") ? 1 : 0); }
            else if (a.startsWith("S:")) { byte[] s = v.getBytes(L1); d.writeByte('S'); d.writeInt(s.length); d.write(s); }
            else throw new NumberFormatException("argument " + a + " is not I:, Z: or S:");
        }
        return b.toByteArray();
    }

    static String value() throws IOException {
        int tag = in.readUnsignedByte();
        return switch (tag) {
            case 'V' -> "V";
            case 'I' -> "I:" + in.readInt();
            case 'Z' -> "Z:" + (in.readUnsignedByte() != 0);
            case 'S' -> "S:\"" + str() + "\"";
            default -> throw new IOException("unknown value tag " + tag + ": out of step");
        };
    }

    static void download(Path file, String name) throws IOException {
        byte[] data = Files.readAllBytes(file);
        hdr(71); out.writeInt(data.length); wstr(name); out.flush();
        if (!status()) { log("download saved= ok=false"); return; }
        for (int off = 0; off < data.length; off += 2048) {
            int n = Math.min(2048, data.length - off);
            out.writeInt(n); out.write(data, off, n);
        }
        out.writeInt(0); out.flush();
        String saved = str();
        log("download saved=" + saved + " ok=" + status() + " bytes=" + data.length);
    }

    static void upload(String name) throws IOException {
        hdr(73); wstr(name); out.flush();
        if (!status()) { log("upload name= bytes=0 ok=false"); return; }
        int size = in.readInt();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int len; (len = in.readInt()) != 0; ) {
            if (len < 0 || len > 2048) throw new IOException("upload chunk of " + len + " bytes: out of step");
            byte[] c = new byte[len];
            in.readFully(c); b.write(c);
        }
        String src = str();
        boolean ok = status();
        String baseName = src.substring(Math.max(src.lastIndexOf('/'), src.lastIndexOf('\\')) + 1);
        if (baseName.isEmpty()) baseName = "upload.bin";
        Path dst = saveDir.resolve(baseName);
        Files.write(dst, b.toByteArray());
        log("upload name=" + baseName + " bytes=" + b.size() + " ok=" + ok + " size=" + size + " saved to " + dst);
    }

    // ---- serving the client ------------------------------------------------------------------

    /** Handle requests until a SHOW answer arrives (or an object event, when eventEnds). */
    static void serve(boolean eventEnds) throws IOException {
        for (int r = 0; r != 1 && !(r == 2 && eventEnds); ) r = handleOne();
    }

    /** Handle whatever the client sends within ms (each message restarts the clock when quiet). */
    static void drain(long ms, boolean quiet) throws IOException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (in.available() > 0) {
                if (handleOne() != 0) pending++;
                if (quiet) end = System.currentTimeMillis() + ms;
            } else nap(20);
        }
    }

    /** Read and handle one client message: 1 = SHOW answer, 2 = object event, 0 = other. */
    static int handleOne() throws IOException {
        int kind = in.readInt();
        int cmd = in.readUnsignedByte();
        switch (cmd) {
            case 12 -> { answer(); return 1; }
            case 79 -> {
                int g = in.readInt(), k = in.readInt(), f = in.readInt();
                List<String> l = tokens.getOrDefault(g, List.of());
                out.writeInt(l.size());
                for (String s : l) wstr(s);
                out.flush();
                log("tokens group=" + g + " count=" + l.size() + " kind=" + k + " flags=" + f);
            }
            case 28 -> { log("applist request"); sendList(28); }
            case 29 -> { log("filelist request path=" + str()); sendList(29); }
            case 49 -> { String app = str(); log("fieldlist request app=" + app + " field=" + str()); sendList(49); }
            case 67 -> { int h = in.readInt(); log("object-event handle=" + h + " value=" + in.readInt()); return 2; }
            case 70 -> {
                String id = str(), data = str();
                log("add-item id=" + id + " data=" + data + " z=" + in.readInt() + " type=" + in.readInt());
            }
            case 76 -> log("move-item id=" + in.readInt() + " x=" + in.readInt() + " y=" + in.readInt()
                    + " z=" + in.readInt());
            case 77 -> log("resize-item id=" + in.readInt() + " ulx=" + in.readInt() + " uly=" + in.readInt()
                    + " lrx=" + in.readInt() + " lry=" + in.readInt() + " z=" + in.readInt());
            case 78 -> log("defer-edit row=" + (in.readInt() - 1) + " col=" + (in.readInt() - 1) + " len="
                    + in.readInt() + " mode=" + in.readInt() + " action=" + in.readInt());
            default -> quit(1, "unknown command kind=" + kind + " cmd=" + cmd + ": out of step, giving up");
        }
        return 0;
    }

    static void sendList(int cmd) throws IOException {
        List<String> l = lists.getOrDefault(cmd, List.of());
        hdr(cmd); out.writeInt(l.size());
        for (String s : l) wstr(s);
        out.flush();
        log("list " + cmd + " sent count=" + l.size());
    }

    static void answer() throws IOException {
        byte[] g = new byte[H * W], d = new byte[44];
        in.readFully(g); in.readFully(d);
        int success = in.readUnsignedByte();
        ByteBuffer b = ByteBuffer.wrap(d);
        log(String.format("answer option=%d cursor=%d,%d mode=%02x status=%d success=%d", b.getInt(28),
                b.getInt(12) - 1, b.getInt(16) - 1, d[4] & 0xff, b.getInt(32), success));
        for (int r = 0; r < H; r++) {
            for (int c = 0; c < W; ) {
                if (g[r * W + c] == 0) { c++; continue; }
                int c0 = c;
                while (c < W && g[r * W + c] != 0) c++;
                log("changed " + r + " " + c0 + " \"" + new String(g, r * W + c0, c - c0, L1) + "\"");
            }
        }
    }

    // ---- screens -----------------------------------------------------------------------------

    record Menu(String data, List<String> items) { }

    static void sendScreen(Path file, boolean nowait) throws IOException {
        byte[] text = new byte[H * W];
        Arrays.fill(text, (byte) ' ');
        int[] lo = new int[H * W], hi = new int[H * W];
        List<int[]> boxes = new ArrayList<>();
        List<Menu> menus = new ArrayList<>();
        ByteArrayOutputStream btnBytes = new ByteArrayOutputStream(), fldBytes = new ByteArrayOutputStream();
        DataOutputStream btn = new DataOutputStream(btnBytes), fld = new DataOutputStream(fldBytes);
        int nBtn = 0, nFld = 0, curR = 0, curC = 0, mode = 0x0A, timeout = 0;
        String keymap = "";
        boolean needToken = false;
        List<String> lines = Files.readAllLines(file, L1);
        for (int i = 0; i <= lines.size(); i++) {
            String line = i < lines.size() ? lines.get(i).stripLeading() : "";
            if (line.startsWith("#")) continue;
            String[] w = words(line);
            String where = file.getFileName() + ":" + (i + 1) + ": ";
            if (needToken && (w.length == 0 || !w[0].equals("fieldtoken")))
                fail(where + "a field with SPECIAL bit 2 needs a fieldtoken line right after it");
            if (w.length == 0) continue;
            try {
                switch (w[0]) {
                    case "text" -> {
                        int r = num(w[1]), c = num(w[2]);
                        byte[] t = rest(line, 3).getBytes(L1);
                        for (int k = 0; k < t.length && c + k < W; k++)
                            if (r >= 0 && r < H && c + k >= 0) text[r * W + c + k] = t[k];
                    }
                    case "attr", "ext" -> {
                        int[] a = w[0].equals("attr") ? lo : hi;
                        setCells(a, num(w[1]), num(w[2]), 1, num(w[3]), -1, 0);
                        setCells(a, num(w[1]), num(w[2]), 1, num(w[3]), 0, hex(w[4]));
                    }
                    case "box" -> boxes.add(new int[] {num(w[1]), num(w[2]), num(w[3]), num(w[4]),
                            w.length > 5 ? hex(w[5]) : 0x08000000});
                    case "field" -> {
                        int r = num(w[1]), c = num(w[2]), rows = num(w[3]), cols = num(w[4]);
                        int special = w.length > 6 ? num(w[6]) : 0;   // 2 = token block (MFld)
                        byte[] data = rest(line, 7).getBytes(L1);
                        for (int v : new int[] {r + 1, c + 1, rows, cols, 0, 0, 0, 0, num(w[5]), special})
                            fld.writeByte(v);
                        fld.writeShort(data.length);
                        fld.write(data);
                        setCells(lo, r, c, rows, cols, 0, 3);
                        needToken = (special & 2) != 0;
                        nFld++;
                    }
                    case "fieldtoken" -> {
                        if (!needToken) fail(where + "fieldtoken must follow a field with SPECIAL bit 2");
                        fld.write(pad(w[4], 8)); fld.write(pad(w[5], 8)); fld.writeShort(num(w[1]));
                        fld.write(pad(w[2], 3)); fld.write(pad(w[3], 2)); fld.writeByte(0);
                        needToken = false;
                    }
                    case "button" -> {
                        byte[] data = rest(line, 6).getBytes(L1);
                        btn.writeShort(0);           // type 0, filler
                        btn.writeShort(num(w[1]));
                        ints(btn, num(w[2]) + 1, num(w[3]) + 1, num(w[4]), num(w[5]), data.length);
                        btn.write(data);
                        nBtn++;
                    }
                    case "menu" -> menus.add(new Menu(rest(line, 1), new ArrayList<>()));
                    case "item" -> menus.get(menus.size() - 1).items().add(rest(line, 1));
                    case "cursor" -> { curR = num(w[1]); curC = num(w[2]); }
                    case "mode" -> mode = hex(w[1]);
                    case "timeout" -> timeout = num(w[1]);
                    case "keymap" -> keymap = w[1];
                    case "tokens" -> tokens.put(num(w[1]), list(rest(line, 2)));
                    default -> fail(where + "unknown directive " + w[0]);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                fail(where + "bad directive (" + e + ")");
            }
        }
        for (Menu m : menus) {
            byte[] d = m.data().getBytes(L1);
            hdr(81);
            out.writeShort(0);                 // menuType 0, pad
            out.writeShort(m.items().size()); out.writeShort(d.length); out.write(d);
            for (String it : m.items()) {
                byte[] id = it.getBytes(L1);
                out.write(new byte[] {1, 0});  // present, pad
                out.writeShort(id.length); out.write(id);
            }
            out.flush();
        }
        hdr(75); out.writeInt(nBtn); out.write(btnBytes.toByteArray()); out.flush();
        hdr(72); out.write(fldBytes.toByteArray());
        out.write(new byte[12]); out.flush();               // terminating MFld: cols 0, no data
        hdr(21); out.write(text); out.flush();
        hdr(22); ints(out, lo); out.flush();
        hdr(27); ints(out, hi); out.flush();
        hdr(12);                                            // MDisplay
        out.write(new byte[4]);                             // terminal
        out.writeInt(mode << 24);                           // mode, pad[3]
        out.write(pad(keymap, 4));
        ints(out, curR + 1, curC + 1, timeout, 0, 0, 0, boxes.size(), 0);   // charId, option, status, boxPtr
        for (int[] bx : boxes) ints(out, bx[0] + 1, bx[1] + 1, bx[2] + 1, bx[3] + 1, bx[4]);
        out.flush();
        log("screen " + base.relativize(file.toAbsolutePath()) + " sent menus=" + menus.size()
                + " buttons=" + nBtn + " fields=" + nFld + " boxes=" + boxes.size() + String.format(" mode=%02x", mode));
        boolean wait = (mode & 0x08) != 0 && !nowait;
        if (wait && (mode & 0x02) == 0) {
            log("not waiting: WAIT without SHOW never unlocks the client");
            wait = false;
        }
        if (wait) serve(false);
        else drain(500, true);   // token requests come while the client builds the screen
    }

    /** Clears the bits in clear, then sets those in set, in a block of cells. */
    static void setCells(int[] a, int r, int c, int rows, int cols, int clear, int set) {
        for (int i = r; i < r + rows; i++)
            for (int j = c; j < c + cols; j++)
                if (i >= 0 && i < H && j >= 0 && j < W) a[i * W + j] = a[i * W + j] & ~clear | set;
    }

    // ---- text helpers ------------------------------------------------------------------------

    static void nap(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { } }

    static int num(String s) { return Integer.parseInt(s); }

    static int hex(String s) { return (int) Long.parseLong(s, 16); }

    static List<String> list(String s) { return s.isEmpty() ? List.of() : Arrays.asList(s.split("\\|", -1)); }

    /** Words split at blanks; double quotes group blanks into a word and are dropped. */
    static String[] words(String s) {
        List<String> l = new ArrayList<>();
        StringBuilder b = null;
        boolean q = false;
        for (char ch : s.toCharArray()) {
            if (ch == '"') { q = !q; if (b == null) b = new StringBuilder(); }
            else if (!q && Character.isWhitespace(ch)) { if (b != null) l.add(b.toString()); b = null; }
            else { if (b == null) b = new StringBuilder(); b.append(ch); }
        }
        if (b != null) l.add(b.toString());
        return l.toArray(new String[0]);
    }

    /** The text after the first n words and the single blank that follows them. */
    static String rest(String s, int n) {
        int i = 0, len = s.length();
        for (int k = 0; k < n; k++) {
            while (i < len && Character.isWhitespace(s.charAt(i))) i++;
            while (i < len && !Character.isWhitespace(s.charAt(i))) i++;
        }
        return i + 1 < len ? s.substring(i + 1) : "";
    }
}
