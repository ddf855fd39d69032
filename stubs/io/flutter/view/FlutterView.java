/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.view;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity's content view, and the Dart side of the app: it calls methods on the plugins'
 * channels, hears the calls they send back, and asks the registered factories for platform views.
 */
public class FlutterView extends FrameLayout implements BinaryMessenger, PlatformViewRegistry {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A call that Java sends to Dart; it reaches the Dart-side handler of that channel, if any. */
    @Override
    public void send(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, new Reply());
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // Replaces an earlier factory for the same id and answers false, where Flutter keeps the
        // first and ignores the new one.
        return factories.put(viewTypeId, factory) == null;
    }

    /** Dart calls a method; a channel without a handler answers nothing, a throwing handler an error. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // Flutter's channel also answers a throwing handler with code "error" and its message,
            // but adds the stack trace as details, here null.
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    public PlatformView createView(String viewType, int id, Object creationParams) {
        PlatformView view = factories.get(viewType).create(getContext(), id, creationParams);
        views.put(id, view);
        addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        removeView(view.getView());
        view.dispose();
    }

    /** What a call answered: nothing yet, a value, an error or not implemented. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object result;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answered = true;
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
