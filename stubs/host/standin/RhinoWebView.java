// Stands for the WebView's JavaScript engine (a renderer), which Robolectric's WebView lacks: loading
// a file:///android_asset/ page runs its scripts (inline and <script src>, relative to the page) with
// Rhino in a page scope holding the objects given to addJavascriptInterface, plus what a browser page
// has and Rhino lacks: window and crypto.getRandomValues. onPageFinished is then posted to the main
// looper. A javascript: URL is percent-decoded, as a browser does, and run in the same page scope.
// Script errors are printed and end that script only, as a page's console errors do.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RhinoWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final Pattern SCRIPT = Pattern.compile(
            "<script([^>]*)>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final SecureRandom RANDOM = new SecureRandom();

    @RealObject private WebView realWebView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private Scriptable scope;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            if (scope != null) run(decode(url.substring("javascript:".length())), "javascript:");
            return;
        }
        super.loadUrl(url, headers);
        if (!url.startsWith(ASSETS)) return;
        String page = url.substring(ASSETS.length());
        String html = asset(page);
        newScope();
        Matcher m = SCRIPT.matcher(html);
        // All of the page's scripts have run before loadUrl returns, unlike a real WebView, whose
        // loadUrl returns at once and loads the page later.
        while (m.find()) {
            Matcher src = SRC.matcher(m.group(1));
            if (src.find()) {
                String path = URI.create(page).resolve(src.group(1)).toString();
                run(asset(path), ASSETS + path);
            } else {
                run(m.group(2), url);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) client.onPageFinished(realWebView, url);
        });
    }

    private void newScope() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "window", scope);
            NativeObject crypto = new NativeObject();
            ScriptableObject.putProperty(crypto, "getRandomValues", new GetRandomValues());
            ScriptableObject.putProperty(scope, "crypto", crypto);
            for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                // Context.javaToJS exposes every public method of the object to scripts, unlike a
                // real WebView, which on API 17 and up exposes only the methods annotated
                // @JavascriptInterface.
                ScriptableObject.putProperty(scope, e.getKey(), Context.javaToJS(e.getValue(), scope));
            }
        } finally {
            Context.exit();
        }
    }

    private void run(String script, String source) {
        Context cx = enter();
        try {
            cx.evaluateString(scope, script, source, 1, null);
        } catch (RhinoException e) {
            System.err.println("RhinoWebView: " + source + ": " + e.details() + " (line " + e.lineNumber() + ")");
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1); // interpreted: no class generation
        cx.setLanguageVersion(Context.VERSION_ES6); // typed arrays, as a browser has
        return cx;
    }

    private String asset(String path) {
        try (InputStream in = realWebView.getContext().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no asset " + path, e);
        }
    }

    /** %XX sequences become their UTF-8 bytes; anything else is kept. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** crypto.getRandomValues(integerTypedArray): fills it from SecureRandom and returns it. */
    private static class GetRandomValues extends BaseFunction {
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // The argument is not checked: a browser throws for a float typed array or for one
            // over 65536 bytes, while this fills any typed array of any length, a float one with
            // whole numbers.
            Scriptable array = (Scriptable) args[0];
            int length = (int) Context.toNumber(ScriptableObject.getProperty(array, "length"));
            int bytes = (int) Context.toNumber(ScriptableObject.getProperty(array, "BYTES_PER_ELEMENT"));
            long mask = bytes >= 8 ? -1L : (1L << (8 * bytes)) - 1;
            for (int i = 0; i < length; i++) {
                ScriptableObject.putProperty(array, i, (double) (RANDOM.nextLong() & mask));
            }
            return array;
        }
    }
}
