// Stand-in for JsBridge (com.github.lzyzsd.jsbridge2): a WebView whose page calls native handlers by
// name and native code calls the page's handlers by name.
//
// Page side (installed when a page has loaded, see BridgeWebViewClient):
//   window.WebViewJavascriptBridge.callHandler(name, data, function(responseData) {...})
//   window.WebViewJavascriptBridge.registerHandler(name, function(data, responseCallback) {...})
// Native side: registerHandler(name, BridgeHandler) and callHandler(name, data, CallBackFunction).
// Messages pass through a JavaScript interface; handlers and replies always run on the main thread,
// native code calls the page from the main thread only (as a WebView requires), and messages for the
// page wait until the page side is installed.
package com.github.lzyzsd.jsbridge2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    public static final String INTERFACE_NAME = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=0;"
            + "function callHandler(name,data,cb){var id='';"
            + "if(cb){id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "if(typeof data!=='string'){data=data===undefined?'':JSON.stringify(data);}"
            + "window." + INTERFACE_NAME + ".send(name,data,id);}"
            + "function registerHandler(name,fn){handlers[name]=fn;}"
            + "function _handleResponse(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "function _handleMessageFromNative(msg){var fn=handlers[msg.handlerName];if(!fn){return;}"
            + "fn(msg.data,function(resp){if(typeof resp!=='string'){resp=resp===undefined?'':JSON.stringify(resp);}"
            + "window." + INTERFACE_NAME + ".response(msg.callbackId,resp);});}"
            + "window.WebViewJavascriptBridge={callHandler:callHandler,registerHandler:registerHandler,"
            + "_handleResponse:_handleResponse,_handleMessageFromNative:_handleMessageFromNative};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(ev);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler; its reply reaches callBack on the main thread. Like every WebView
     * method it must be called on the main thread.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '"
                    + Thread.currentThread().getName() + "'. All WebView methods must be called on the main thread.");
        }
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data == null ? "" : data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
            if (startupMessages != null) {
                startupMessages.add(script);
            } else {
                evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A page's call: the handler registered under handlerName gets data and answers through
     * function. A call of an unknown handler gets no answer.
     */
    public void dispatchFromPage(String handlerName, String data, CallBackFunction function) {
        runOnMain(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, function);
            }
        });
    }

    /**
     * Installs the page side of the bridge, then sends the messages that waited for it.
     */
    public void onBridgeLoaded() {
        evaluateJavascript(BRIDGE_JS, null);
        List<String> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (String script : pending) {
                evaluateJavascript(script, null);
            }
        }
    }

    private void respondToPage(String callbackId, String data) {
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }
        runOnMain(() -> evaluateJavascript("WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(data == null ? "" : data) + ");", null));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public class JsInterface {

        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            dispatchFromPage(handlerName, data, response -> respondToPage(callbackId, response));
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            runOnMain(() -> {
                CallBackFunction callBack = responseCallbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
