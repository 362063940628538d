/*
 * Routes page calls by namespace and method name to @JavascriptInterface methods found by
 * reflection, posting each call and each answer to the main looper rather than running them at
 * once. A call with no matching method, or a failing invocation, is only logged, so the page's
 * callback never fires.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DSBridge's DWebView (DSBridge is not served). The page calls
 * _dsbridge.call("namespace.method", JSON.stringify(arg), "callbackName"); the @JavascriptInterface
 * method of that name on the object registered under the namespace runs on the UI thread with the
 * parsed argument, and its result, returned or passed to its CompletionHandler, reaches
 * window[callbackName](result). callHandler runs dsHandlers[name](...args) in the page.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        evaluate("dsHandlers[" + JSONObject.quote(method) + "].apply(null, " + toJson(args) + ")");
    }

    private void evaluate(String script) {
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    private class Bridge {
        @JavascriptInterface
        public void call(String name, String argJson, String callback) {
            mainHandler.post(() -> invoke(name, argJson, callback));
        }

        private void invoke(String name, String argJson, String callback) {
            int dot = name.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            CompletionHandler<Object> handler =
                    result -> evaluate("window[" + JSONObject.quote(callback) + "](" + toJson(result) + ")");
            try {
                Object arg = new JSONTokener(argJson).nextValue();
                for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                    if (!method.getName().equals(methodName)
                            || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
                    if (method.getParameterTypes().length == 2) {
                        method.invoke(target, arg, handler);
                    } else {
                        Object result = method.invoke(target, arg);
                        if (method.getReturnType() != void.class) handler.complete(result);
                    }
                    return;
                }
                Log.e(TAG, "no such bridge method: " + name);
            } catch (ReflectiveOperationException | JSONException e) {
                Log.e(TAG, "bridge call " + name + " failed", e);
            }
        }
    }
}
