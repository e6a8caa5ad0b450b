/*
 * Resolves resource ids at runtime by type and name instead of through compile-time R constants.
 * Each lookup goes to the package in PACKAGE_NAME, so setPackageName has to run before any lookup
 * that targets a different package. Styleable arrays and indexes are read by reflection from that
 * package's R class.
 */
package com.torvenix.plugin.pay.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.torvenix.plugin.pay.JokePlugin;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * Default target package for all lookups until setPackageName replaces it.
     */
    public static String PACKAGE_NAME = "com.hzyouxi.wartuneoficeandfire";
    /**
     * Affects every later lookup, including the reflective R class name built from it.
     */
    public static void setPackageName(String packageName){
        PACKAGE_NAME = packageName;
    }

    /**
     * Not read within this class; getResourceId overwrites it on each call.
     */
    public static Context context;

    /**
     * Returns 0 when the package is not found or the name does not exist in it. Each call also
     * replaces context with JokePlugin.getContext().
     */
    public static int getResourceId(String resType,String resName,String pkgName){
        context = JokePlugin.getContext();
        PackageManager pm = context.getPackageManager();
        int resId = 0;
        try{
            Resources res = pm.getResourcesForApplication(pkgName);
            resId = res.getIdentifier(resName, resType, pkgName);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return resId;
    }


    /**
     * The typed getters below differ only in the resource type string they pass, such as "id",
     * "layout" or "style".
     */
    public static int getId(String name) {
        return getResourceId("id",name,PACKAGE_NAME);
    }

    public static int getStringId(String name) {
        return getResourceId("string",name,PACKAGE_NAME);
    }
    public static int getDrawableId(String name){
            return getResourceId("drawable",name,PACKAGE_NAME);
    }


    public static int getDimenId(String name){
            return getResourceId("dimen",name,PACKAGE_NAME);
    }
    public static int getColorId(String name) {
            return getResourceId("color",name,PACKAGE_NAME);
    }


    public  static int getLayoutId(String name) {
        return getResourceId("layout",name,PACKAGE_NAME);
    }
    public  static int getStyleId(String name) {
        return getResourceId("style",name,PACKAGE_NAME);
    }


    public static int getAnimId(String name){
        return getResourceId("anim",name,PACKAGE_NAME);
    }

    public static int  getAnimatorId(String name){
        return getResourceId("animator",name,PACKAGE_NAME);
    }



    public static int[] getStyleableIntArray(String name) {


        try {
            // Loads the nested styleable class by its binary name with a $ separator and searches
            // its public fields for an exact name match.
            for (Field f : Class.forName(PACKAGE_NAME + ".R$styleable").getFields()) {
                if (f.getName().equals(name)) {
                    // Styleable arrays are static fields, so null is passed as the instance.
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Null means the name was not found or any reflection step threw.
        return null;
    }
    /**
     * Looks up the index field named array_name, for example array "Joke" and name "text" give the
     * key "Joke_text".
     */
    public static int getStyleableId(String array, String name) {

        String className = PACKAGE_NAME + ".R";
        String key = array + "_" + name;
        try {
            Class<?> clazz = Class.forName(className);
            // Walks the nested classes of R and picks the one named styleable, rather than loading
            // it by its binary name as getStyleableIntArray does.
            for (Class<?> aClass : clazz.getClasses()) {// R.class
                if (aClass.getSimpleName().equals("styleable")) {
                    for (Field f : aClass.getFields()) {
                        if (f.getName().equals(key)) {
                            return (Integer) f.get(null);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 0 is returned both when the key is missing and when reflection fails, so callers cannot
        // tell the two apart.
        return 0;
    }


    public static int getRawId(String name) {
        return getResourceId("raw",name,PACKAGE_NAME);
    }



}
