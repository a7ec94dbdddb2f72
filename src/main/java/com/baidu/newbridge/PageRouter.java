/*
 * Keeps a static registry of page models by name, each with a start class that must be an Activity
 * or a subclass of it. Building a model checks the class, applies the current module's shared
 * params and default config, runs an optional init callback, then stores the model under its name.
 * Lookups go by name, or by a reverse scan on the start class name. The module can only be set
 * while the registry is empty.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PageRouter {
    /**
     * Keyed by page name, so registering the same name again replaces the earlier model.
     */
    private static HashMap<String, PageModel> models = new HashMap<>();
    private static RouterModule module;

    public static PageModel createModelFromRequest(RouteRequest routeRequest) {
        PageModel model = buildModel(routeRequest.getName(), routeRequest.getStartClass(), routeRequest.getInitCallback());
        // The request keeps a reference to the model that was just registered.
        routeRequest.setModel(model);
        return model;
    }

    public static PageModel createModel(String name, Class cls) {
        return buildModel(name, cls, null);
    }

    public static PageModel buildModel(String name, Class cls, ModelInitCallback initCallback) {
        if (cls == null) {
            throw new NullPointerException("startClass is null");
        }
        // The class is checked before the name, so a non-Activity class fails here even when the
        // name is empty.
        if (Activity.class.isAssignableFrom(cls)) {
            PageModel model = new PageModel(name, cls);
            registerModel(name, model, initCallback);
            return model;
        }
        throw new IllegalArgumentException(cls.getName() + "is not an Activity");
    }

    private static void registerModel(String name, PageModel model, ModelInitCallback initCallback) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name is null");
        } else if (model == null) {
            throw new NullPointerException("model is null");
        } else {
            // This runs before the put, so if the callback throws, nothing is registered.
            initModel(model, initCallback);
            models.put(name, model);
        }
    }

    public static String findName(String targetClassName) {
        if (TextUtils.isEmpty(targetClassName)) {
            return null;
        }
        // If several names share one start class, the first match in HashMap order is returned.
        for (Map.Entry<String, PageModel> entry : models.entrySet()) {
            if (targetClassName.equals(entry.getValue().getStartClass().getName())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static RouterModule getModule() {
        return module;
    }

    public static PageModel getModel(String name) {
        return models.get(name);
    }

    // Must be called before any model is registered.
    public static void setModule(RouterModule newModule) {
        if (models.size() == 0) {
            module = newModule;
            return;
        }
        throw new RuntimeException("please call init() before call addModule()");
    }

    // Applies the module's shared settings to a new model, then lets the callback adjust it.
    private static void initModel(PageModel model, ModelInitCallback initCallback) {
        RouterModule tempModule = getModule();
        if (tempModule != null && ValueChecker.isNotEmpty(tempModule.getSharedParams())) {
            model.addParams(tempModule.getSharedParams());
        }
        if (model.config == null && tempModule != null && tempModule.getDefaultConfig() != null) {
            model.config = tempModule.getDefaultConfig();
        }
        if (initCallback != null) {
            // The callback always receives null as its second argument.
            initCallback.onInit(model, null);
        }
    }
}
