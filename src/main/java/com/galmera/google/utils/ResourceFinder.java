package com.galmera.google.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Helper class to get Android resource Id's, in the sub package layout,
 * drawable, creating a beautiful Java code!
 *
 */

public class ResourceFinder {

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private ResourceFinder() {

    }

    /**
     * Looks up a resource id by name and type (schema) in the app's own package. getIdentifier
     * returns 0 when nothing matches, and every helper below passes that 0 through unchanged.
     */
    public static int getId(Context context, String schema, String name) {
        return context.getResources().getIdentifier(name, schema, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
    
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
    
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
    
    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
    
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
    
    public static int getColorId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "color", ctx.getPackageName());
    }
    
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getStringId(Context context, String name){
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name){
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException instead
        // of returning null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
    
    public static int getDimenId(Context context, String name){
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getIntegerId(Context context, String name){
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    public static int getBoolId(Context context, String name){
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }
    
    /**
     * Helper method to get a resource by it's name, read by reflection
     * from the app's R class
     *
     * @param name
     * The name of the resource
     *
     * @param classSufix
     * Has to be one of the class sub packages, like drawable or layout
     *
     * @return the value of the matching R field, or null if none is found
     */
    private static Object getResourceId(Context context, String name, String classSufix) {
        // Only the R class named after the package name is read.
        final String className = context.getPackageName()+".R";
        try {
            Class<?> mainClass = Class.forName(className);
            Class<?>[] allSubClass = mainClass.getClasses();

            for(Class<?> cs : allSubClass) {
                // Nested R classes are matched by simple name, so "styleable" selects R.styleable.
                if(cs.getSimpleName().equals(classSufix)) {
                    Field[] fds = cs.getFields();
                    for(Field f : fds) {
                        if(f.getName().equals(name)) {
                            // R fields are static, so no receiver object is needed.
                            return f.get(null);
                        }
                    }
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public static int getStyleable(Context ctx, String styleableName) {
        // When no field matches, 0 is returned, as getIdentifier does for a missing resource.
        Integer id = (Integer)ResourceFinder.getResourceId(ctx, styleableName, "styleable");
        return id == null ? 0 : id;
    }
    
    public static int[] getStyleableArray(Context ctx, String styleableName) {
        // Returns the attribute id array for the styleable, or null when no field matches.
        return (int[])ResourceFinder.getResourceId(ctx, styleableName, "styleable");
    }
}
