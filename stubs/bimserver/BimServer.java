// Stand-in for the BIM platform's REST API (not served by any registry): a small working server
// for the four ApiServer endpoints, answering in the ABP wrapper {"success","result","error"}.
// Data (model versions with element trees, element properties, QR-code status records) comes from
// bim-data.json beside this class (class path), or from a file given to start()/main().
// Token rule: every request needs "Authorization: Bearer <token>" with the server's token
// (DEFAULT_TOKEN "test-token" unless another is given); a missing or other header gets HTTP 401.
// A request the data can't answer gets HTTP 200 with success:false and an error message.
// Uploads are stored as uploadDir()/<id>, id being the generated string the server answers.
package bimserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Pattern;

public class BimServer {

    public static final String DEFAULT_TOKEN = "test-token";
    private static final String API = "/api/services/app/";

    private final HttpServer server;
    private final String token;
    private final JSONObject data;
    private final File uploadDir;

    private BimServer(int port, String token, JSONObject data) throws IOException {
        this.token = token;
        this.data = data;
        this.uploadDir = Files.createTempDirectory("bim-uploads").toFile();
        uploadDir.deleteOnExit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: a free one) with DEFAULT_TOKEN and the bundled data. */
    public static BimServer start(int port) {
        return start(port, DEFAULT_TOKEN, null);
    }

    /** dataFile null: bim-data.json from the class path, else stubs/bimserver/bim-data.json. */
    public static BimServer start(int port, String token, String dataFile) {
        try {
            InputStream in = dataFile != null ? new FileInputStream(dataFile)
                    : BimServer.class.getResourceAsStream("bim-data.json");
            if (in == null) in = new FileInputStream("stubs/bimserver/bim-data.json");
            try (InputStream is = in) {
                String text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                return new BimServer(port, token, JSON.parseObject(text, Feature.OrderedField));
            }
        } catch (IOException e) {
            throw new IllegalStateException("BIM server stand-in failed to start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the client is given, e.g. http://127.0.0.1:8090/ */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public File uploadDir() {
        return uploadDir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!("Bearer " + token).equals(auth)) {
                send(ex, 401, fail(401, "未授权: 需要有效的 Bearer token"));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Object result;
            if (path.equals(API + "model/GetModelTree")) {
                result = modelTree(json(body));
            } else if (path.equals(API + "model/GetPropertyInfo")) {
                result = propertyInfo(json(body));
            } else if (path.equals(API + "qrcode/GetElemOrSelectionByQrcodeStatus")) {
                result = qrcodeStatus(json(body));
            } else {
                result = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            JSONObject res = new JSONObject(true);
            res.put("success", true);
            res.put("result", result);
            res.put("error", null);
            send(ex, 200, res);
        } catch (RuntimeException e) {
            boolean notFound = e instanceof IllegalArgumentException;
            send(ex, 200, fail(notFound ? 404 : 400, (notFound ? "" : "请求无法处理: ") + e.getMessage()));
        }
    }

    private static JSONObject json(byte[] body) {
        JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        if (o == null) throw new IllegalStateException("请求体为空");
        return o;
    }

    /** One entry per asked version, in the asked order; its tree is sent as JSON text. */
    private JSONArray modelTree(JSONObject req) {
        JSONArray ids = req.getJSONArray("modelVersionIdList");
        if (ids == null || ids.isEmpty()) throw new IllegalArgumentException("modelVersionIdList 为空");
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            JSONObject version = null;
            for (Object v : data.getJSONArray("versions")) {
                if (((JSONObject) v).getString("versionId").equals(String.valueOf(id))) version = (JSONObject) v;
            }
            if (version == null) throw new IllegalArgumentException("模型版本不存在: " + id);
            JSONObject r = new JSONObject(true);
            r.put("versionId", version.getIntValue("versionId"));
            r.put("modelItemId", version.getString("modelItemId"));
            r.put("elementTree", version.getJSONObject("elementTree").toJSONString());
            out.add(r);
        }
        return out;
    }

    /**
     * Ids are "<prefix>:<elementId>" (the client sends modelSetId:id or category:dbId); the part
     * after the last ':' picks the element. Answers a group node per group of each known element
     * (data: group name and element id), its children the property leaves (data: name, value);
     * hidden properties only when showHidden.
     */
    private JSONArray propertyInfo(JSONObject req) {
        JSONArray ids = req.getJSONArray("idList");
        if (ids == null || ids.isEmpty()) throw new IllegalArgumentException("idList 为空");
        boolean showHidden = req.getBooleanValue("showHidden");
        JSONArray out = new JSONArray();
        boolean found = false;
        for (Object id : ids) {
            String elementId = String.valueOf(id).substring(String.valueOf(id).lastIndexOf(':') + 1);
            JSONObject element = data.getJSONObject("elements").getJSONObject(elementId);
            if (element == null) continue;
            found = true;
            for (Object g : element.getJSONArray("groups")) {
                JSONArray children = new JSONArray();
                for (Object p : ((JSONObject) g).getJSONArray("properties")) {
                    JSONObject prop = (JSONObject) p;
                    if (showHidden || !prop.getBooleanValue("hidden")) {
                        children.add(node(prop.getString("name"), prop.getString("value"), null));
                    }
                }
                out.add(node(((JSONObject) g).getString("name"), elementId, children));
            }
        }
        if (!found) throw new IllegalArgumentException("构件不存在: " + ids);
        return out;
    }

    private static JSONObject node(String name, String value, JSONArray children) {
        JSONObject d = new JSONObject(true);
        d.put("name", name);
        d.put("value", value);
        JSONObject n = new JSONObject(true);
        n.put("data", d);
        if (children != null) n.put("children", children);
        return n;
    }

    /** The QR-status records matching every filter the request sets (unset or empty: any). */
    private JSONArray qrcodeStatus(JSONObject req) {
        String modelSetId = req.getString("modelSetId");
        if (modelSetId != null) {
            boolean known = false;
            for (Object v : data.getJSONArray("versions")) {
                known |= modelSetId.equals(((JSONObject) v).getString("modelSetId"));
            }
            if (!known) throw new IllegalArgumentException("模型集不存在: " + modelSetId);
        }
        String typeId = req.getString("qrcodeStatusTypeId");
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray("qrcodeStatus")) {
            JSONObject r = (JSONObject) o;
            if ((modelSetId == null || modelSetId.equals(r.getString("modelSetId")))
                    && (typeId == null || typeId.isEmpty() || typeId.equals(r.getString("qrcodeStatusTypeId")))
                    && in(req.getJSONArray("proStructureIds"), r.get("productionStructureId"))
                    && in(req.getJSONArray("qrcodeStatusIds"), r.get("qrcodeStatusId"))
                    && in(req.getJSONArray("assignUserIds"), r.get("statusAssignUserId"))) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean in(JSONArray filter, Object value) {
        if (filter == null || filter.isEmpty()) return true;
        for (Object f : filter) {
            if (String.valueOf(f).equals(String.valueOf(value))) return true;
        }
        return false;
    }

    /** Stores the multipart part named "file" under a new id and answers that id. */
    private String upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new IllegalStateException("需要 multipart/form-data");
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("; name=\"file\"")) continue;
            String id = UUID.randomUUID().toString();
            byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            try {
                Files.write(new File(uploadDir, id).toPath(), content);
                new File(uploadDir, id).deleteOnExit();
            } catch (IOException e) {
                throw new IllegalStateException("保存文件失败: " + e.getMessage());
            }
            return id;
        }
        throw new IllegalStateException("缺少文件 file");
    }

    private static JSONObject fail(int code, String message) {
        JSONObject error = new JSONObject(true);
        error.put("code", code);
        error.put("message", message);
        JSONObject res = new JSONObject(true);
        res.put("success", false);
        res.put("result", null);
        res.put("error", error);
        return res;
    }

    private static void send(HttpExchange ex, int status, JSONObject res) throws IOException {
        byte[] bytes = JSON.toJSONString(res, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port (default 8090)] [token (default test-token)] [data file]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BimServer s = start(port, args.length > 1 ? args[1] : DEFAULT_TOKEN, args.length > 2 ? args[2] : null);
        System.out.println("BIM server stand-in at " + s.url() + " (token: " + s.token + ")");
    }
}
