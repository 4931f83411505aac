/*
 * Looks up resource IDs by name in the context's own package through Resources.getIdentifier, with
 * each typed method fixing the type string; a name that does not exist yields 0. Styleable IDs and
 * arrays are read by reflection instead, from the nested styleable class of the package's R class.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Utilities for finding a resource ID by name and type.
 *
 */
public class ResourceFinder {

    /**
     * Static helpers only; never instantiated.
     */
    private ResourceFinder() {

    }

    /**
     * getIdentifier takes name, then type, then package; type is a plain resource type such as
     * "drawable".
     */
    public static int getId(Context context, String type, String resourceName){
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
}
    public static int getId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "anim", context.getPackageName());
    }

    public static int getArrayId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "array", context.getPackageName());
    }

    public static int getRawId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
    }

    public static int getColorId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static int getAttrId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "attr", context.getPackageName());
    }

    public static int getStyleId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "style", context.getPackageName());
    }

    public static int getStringId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
    }

    public static String getString(Context context, String resourceName) {
        // A missing name gives ID 0, and Context.getString(0) throws Resources.NotFoundException
        // instead of returning null.
        return context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));

    }

    public static int getDimenId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "dimen", context.getPackageName());
    }

    public static int getIntegerId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "integer", context.getPackageName());
    }

    public static int getBoolId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "bool", context.getPackageName());
    }

    //obtain  styleable or styleable_item
    private static Object getResourceId(Context context, String name, String type) {
        String packageName = context.getPackageName();
        // Reflection only works when R is compiled under the runtime package name; otherwise
        // Class.forName throws, and the catch below turns that into null.
        String classNeme = packageName + ".R";
        try {
            Class desiredClass = Class.forName(classNeme);
            // Nested public classes are matched by simple name, for example styleable in
            // R.styleable.
            Class[] classes = desiredClass.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getSimpleName().equals(type)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                Field[] fields = desireClass.getFields();
                if (fields != null && fields.length > 0) {
                    for (int j = 0; j < fields.length; j++) {
                        if (fields[j].getName().equals(name)) {
                            // R fields are static, so get(null) reads them. The result is an
                            // Integer for an item index or an int[] for an attribute array.
                            return fields[j].get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any lookup failure, including a missing class or field, yields null.
            e.printStackTrace();
        }
        return null;
    }

    public static int getStyleable(Context context, String name) {
        Integer id = (Integer) getResourceId(context, name, "styleable");
        // Example: the name "MyView_color" gives that attribute's index within its array; a
        // missing name gives 0.
        return id == null ? 0 : id;
    }

    /**
     * Pass an array name such as "MyView". A missing name returns null, and an item name holds an
     * Integer, which this cast rejects.
     */
    public static int [] getStyleableArray(Context context, String name) {
        return (int []) getResourceId(context, name, "styleable");
    }
}
