/*
 * Routes a RouteRequest to a page: start checks its input and lets the interceptors take the route
 * over. Otherwise it builds the Intent in createIntent and hands it to launchIntent, which uses
 * the host Activity's result registry when a listener is given. Every public entry point ends in
 * start. Registry keys come from a shared counter, and parameters an Intent cannot hold go in as
 * JSON.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the page a RouteRequest names: the request first passes the router interceptors, then
 * the Activity registered for its name in PageRouter is started with the request's parameters as
 * extras. A listener gets the started page's result. "picture" and "camera" open the system
 * gallery and camera.
 */
public final class ActivityLauncher {
    /**
     * Numbers each result registration, so every key in the registry is unique.
     */
    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger();
    private static final RouterInterceptorRegistry INTERCEPTORS = new RouterInterceptorRegistry();
    /**
     * Turns parameters an Intent cannot carry into JSON.
     */
    private static final Gson GSON = new Gson();

    private ActivityLauncher() {
    }

    public static boolean start(Context context, RouteRequest request) {
        return start(context, request, null);
    }

    /**
     * Returns false when nothing was started: no context, no request, or no page registered under
     * the request's name.
     */
    public static boolean start(Context context, RouteRequest request, ActivityResultListener listener) {
        if (context == null || request == null) {
            return false;
        }
        DefaultRouterProvider.ensureRegistered();
        // An interceptor that takes the route over counts as success, even though no page has
        // started yet.
        if (intercept(context, request, listener)) {
            return true;
        }
        Intent intent = createIntent(context, request);
        // Reached only when no system intent, registered page or start class matches.
        if (intent == null) {
            ToastUtil.showToast("页面不存在");
            return false;
        }
        return launchIntent(context, intent, listener);
    }

    /**
     * This method and the ones below are aliases: each calls start with the request, or one built
     * from the module name, and the given listener or none.
     */
    public static boolean startForResult(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean startForResult(Context context, String module, ActivityResultListener listener) {
        return start(context, new RouteRequest(module), listener);
    }

    public static boolean startRequestForResult(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean startRoute(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean startModule(Context context, String module, ActivityResultListener listener) {
        return start(context, new RouteRequest(module), listener);
    }

    public static boolean startActivity(Context context, RouteRequest request) {
        return start(context, request, null);
    }

    public static boolean startActivityForResult(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean launch(Context context, RouteRequest request) {
        return start(context, request, null);
    }

    public static boolean launch(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean launchForResult(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean open(Context context, RouteRequest request) {
        return start(context, request, null);
    }

    public static boolean openForResult(Context context, RouteRequest request, ActivityResultListener listener) {
        return start(context, request, listener);
    }

    public static boolean openGallery(Context context, String module, ActivityResultListener listener) {
        return start(context, new RouteRequest(module), listener);
    }

    /**
     * Runs the interceptors the request has not passed yet; true means one of them took the route
     * over (it starts the page again itself when it is done).
     */
    private static boolean intercept(Context context, RouteRequest request, ActivityResultListener listener) {
        // Interceptors always get a non-null callback; with no listener the result is dropped.
        ActivityResultListener callback = listener != null ? listener : (resultCode, data) -> {
        };
        for (RouterInterceptor interceptor : INTERCEPTORS.getInterceptors()) {
            if (request.isInterceptPassed(interceptor)) {
                continue;
            }
            // The first interceptor that returns true ends the loop, so the ones after it do not
            // run for this start.
            if (interceptor.intercept(context, request, callback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Intent for the request: a system one for "picture" and "camera", else one for the
     * registered Activity (or the request's own start class, which is then registered), with the
     * page's shared extras and then the request's parameters. Null when no page is found.
     */
    public static Intent createIntent(Context context, RouteRequest request) {
        // System intents return bare: PageRouter is not consulted and the request's parameters are
        // not copied onto them.
        Intent intent = createSystemIntent(request.getModule());
        if (intent != null) {
            return intent;
        }
        PageModel model = PageRouter.getModel(request.getName());
        // A request naming its own start class still opens when no page is registered under its
        // name.
        if (model == null && request.getStartClass() != null) {
            model = PageRouter.createModelFromRequest(request);
        }
        if (model == null) {
            return null;
        }
        request.setModel(model);
        intent = new Intent(context, model.getStartClass());
        for (Map.Entry<String, Object> entry : model.getParams().entrySet()) {
            putExtra(intent, entry.getKey(), entry.getValue());
        }
        // Request parameters go after the page's shared ones, so the request wins on a key clash,
        // e.g. page "tab"=1 and request "tab"=2 give 2; a null request value is skipped and the
        // page's value stays.
        for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
            putExtra(intent, entry.getKey(), entry.getValue());
        }
        return intent;
    }

    private static Intent createSystemIntent(String module) {
        if ("picture".equals(module)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }
        if ("camera".equals(module)) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return null;
    }

    /**
     * Values an Intent can carry go in as they are; any other object goes in as JSON, which
     * BaseFragActivity.getObjectParam reads back.
     */
    static void putExtra(Intent intent, String key, Object value) {
        // A null is never written, so it cannot clear an earlier extra with the same key.
        if (value == null) {
            return;
        }
        // Order matters: String comes before CharSequence and Bundle before Parcelable, since each
        // is also the later type; a class that is both Parcelable and Serializable goes in as
        // Parcelable.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            // Collections such as ArrayList are Serializable and go in this way, not as JSON.
            intent.putExtra(key, (Serializable) value);
        } else {
            // Only objects that fit none of the types above become a JSON string extra.
            intent.putExtra(key, GSON.toJson(value));
        }
    }

    /**
     * With a listener the page is started through the host Activity's result registry, and the
     * listener gets its result once; a failed start reports RESULT_CANCELED. Without an Activity
     * the page starts in a new task and no result comes back.
     */
    private static boolean launchIntent(Context context, Intent intent, ActivityResultListener listener) {
        Activity activity = findActivity(context);
        // Only a ComponentActivity host can deliver a result; any other case falls through to a
        // plain start whose result is never reported.
        if (listener != null && activity instanceof ComponentActivity) {
            ActivityResultRegistry registry = ((ComponentActivity) activity).getActivityResultRegistry();
            // The counter keeps the key unique, because the registry holds one callback per key.
            String key = "router_request_" + REQUEST_SEQ.incrementAndGet();
            @SuppressWarnings("unchecked")
            final ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
            // Registered without a lifecycle owner, so this works at any time, not only before the
            // host is started, and the key must be unregistered by hand.
            holder[0] = registry.register(key, new ActivityResultContracts.StartActivityForResult(), result -> {
                // Unregistered before the listener runs, so the key is freed even if the listener
                // throws.
                holder[0].unregister();
                listener.onResult(result.getResultCode(), result.getData());
            });
            try {
                holder[0].launch(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // A failed launch frees the key at once and reports a cancel to the listener.
                holder[0].unregister();
                listener.onResult(Activity.RESULT_CANCELED, null);
                return false;
            }
        }
        try {
            if (activity == null) {
                // Android requires a new task when an Activity is started from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            // With no ComponentActivity host, the listener hears only about a failed start.
            if (listener != null) {
                listener.onResult(Activity.RESULT_CANCELED, null);
            }
            return false;
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; an Application context ends with
     * null, since its base context is not a wrapper.
     */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
