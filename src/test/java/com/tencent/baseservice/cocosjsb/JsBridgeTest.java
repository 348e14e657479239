/*
 * Checks how JsBridge dispatches calls by namespace and method name, on both the sync and the
 * async path, using a demo api registered on the host that GameTestBase sets up. A sync call
 * returns its answer JSON directly. An async call answers with an evalString script to
 * onNativeCallback that carries its callbackId, and the test reads that script back from the log.
 * Fixed error codes are expected for a blank name, an unknown namespace, an unknown method, an
 * unannotated method and a throwing method. Notifications and unregistering are also covered.
 */
package com.tencent.baseservice.cocosjsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.baseservice.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends GameTestBase {

    /**
     * Its namespace holds a dot, so calls are named "demo.sub.echo". Each method comes in a sync
     * form that returns the answer string and an async form that takes a JsCallback.
     */
    public static class DemoApi extends JsApi {
        @Override
        public String getNamespace() {
            return "demo.sub";
        }

        @JavascriptInterface
        public String echo(String params) {
            return JsBridge.buildSyncRsp(0, "success", JsonParser.parseString(params).getAsJsonObject()).toString();
        }

        @JavascriptInterface
        public void echo(String params, JsBridge.JsCallback callback) {
            callbackSuccess(callback, JsonParser.parseString(params).getAsJsonObject());
        }

        public String hidden(String params) {
            return "never";
        }

        public void hidden(String params, JsBridge.JsCallback callback) {
        }

        /**
         * Throws on both paths so the test can check that the bridge catches the exception and
         * answers -26000.
         */
        @JavascriptInterface
        public String boom(String params) {
            throw new IllegalStateException("boom");
        }

        @JavascriptInterface
        public void boom(String params, JsBridge.JsCallback callback) {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Reads the numeric code field of a sync answer.
     */
    private static int code(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("code").getAsInt();
    }

    /**
     * Cuts off the onNativeCallback prefix and the closing parenthesis to leave the JSON argument.
     * The assert passes the script as its message, so any other script fails with its text shown.
     */
    private static JsonObject callback(String script) {
        String prefix = "window.jsbridge && window.jsbridge.onNativeCallback(";
        assertTrue(script, script.startsWith(prefix));
        return JsonParser.parseString(script.substring(prefix.length(), script.length() - 1)).getAsJsonObject();
    }

    @Test
    public void syncCallReturnsTheMethodsAnswer() throws Exception {
        JsBridge.registerJsApi(new DemoApi());
        JsonObject rsp = JsonParser.parseString(sync("demo.sub.echo", "{\"a\":1}")).getAsJsonObject();
        assertEquals(0, rsp.get("code").getAsInt());
        assertEquals(1, rsp.getAsJsonObject("data").get("a").getAsInt());
    }

    @Test
    public void asyncCallAnswersThroughEvalStringWithItsCallbackId() throws Exception {
        JsBridge.registerJsApi(new DemoApi());
        // The script is read right after the call with no wait, so this answer has to reach
        // evalString before async returns.
        async("cb7", "demo.sub.echo", "{\"a\":2}");
        JsonObject rsp = callback(scripts().get(0));
        assertEquals("cb7", rsp.get("callbackId").getAsString());
        assertEquals(0, rsp.get("code").getAsInt());
        assertEquals(2, rsp.getAsJsonObject("data").get("a").getAsInt());
    }

    @Test
    public void errorsGoBackSyncAndAsync() throws Exception {
        JsBridge.registerJsApi(new DemoApi());
        // Each case pairs a call name with the code the bridge should give it. The five cases are
        // a blank name, an unknown namespace, an unknown method, a method without the annotation,
        // and a throwing method.
        String[][] cases = {
                {"", "-25002"},
                {"other.echo", "-25000"},
                {"demo.sub.missing", "-25001"},
                {"demo.sub.hidden", "-25003"},
                {"demo.sub.boom", "-26000"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), code(sync(c[0], "{}")));
            // The callback id holds the expected code, for example "id-25000", so a stale script
            // left by an earlier case fails the id check.
            async("id" + c[1], c[0], "{}");
            // Only the newest script belongs to this case, because earlier cases leave their
            // scripts in the log.
            JsonObject rsp = callback(scripts().get(scripts().size() - 1));
            assertEquals(c[0], Integer.parseInt(c[1]), rsp.get("code").getAsInt());
            assertEquals("id" + c[1], rsp.get("callbackId").getAsString());
        }
    }

    @Test
    public void notifyToJsReachesOnNativeNotify() throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("k", "v");
        JsBridge.notifyToJS("game.event", data);
        String script = scripts().get(0);
        assertTrue(script.startsWith("window.jsbridge && window.jsbridge.onNativeNotify("));
        // Parses the JSON that lies between the first parenthesis and the last character.
        JsonObject event = JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.length() - 1)).getAsJsonObject();
        assertEquals("game.event", event.get("eventName").getAsString());
        assertEquals("v", event.getAsJsonObject("data").get("k").getAsString());
    }

    @Test
    public void aNamespaceAnswersOnlyWhileRegistered() throws Exception {
        DemoApi api = new DemoApi();
        JsBridge.registerJsApi(api);
        assertEquals(0, code(sync("demo.sub.echo", "{}")));
        // Unregistering the same instance removes its namespace, so the name now gets the
        // unknown-namespace code.
        JsBridge.unregisterJsApi(api);
        assertEquals(-25000, code(sync("demo.sub.echo", "{}")));

        JsBridge.registerJsApi(api);
        // Clearing every api gives the same result as removing this one.
        JsBridge.unregisterAllJsApi();
        assertEquals(-25000, code(sync("demo.sub.echo", "{}")));
    }
}
