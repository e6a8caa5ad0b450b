package com.torvenix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.torvenix.sdk.BMApi;

import java.lang.reflect.Field;

public class ResourceUtils {

    public static Context appContext;

    public static int getResourceId(String typeName, String nameStr) {
        if (appContext == null) {
            appContext = BMApi.mContext;
        }
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        int id = 0;
        try {
            Resources resources = pm.getResourcesForApplication(packageName);
            id = resources.getIdentifier(nameStr, typeName, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 通过name 获取Integer 的 id 资源值
     *
     * @param nameStr 资源名称
     * @return 资源 id
     */
    public static int getIdResource(String nameStr) {
        return getResourceId("id", nameStr);
    }


    /**
     * 通过name 获取String 的 id 资源值
     *
     * @param nameStr 资源名称
     * @return 资源 id
     */
    public static int getStringResource(String nameStr) {
        return getResourceId("string", nameStr);
    }

    /**
     * @param nameStr 图片名称
     * @return 资源 id
     */
    public static int getDrawableResource(String nameStr) {
        return getResourceId("drawable", nameStr);
    }

    /**
     * 通过name 获取dp 的 id 资源值
     *
     * @param nameStr 尺寸名称
     * @return 资源 id
     */
    public static int getDimenResource(String nameStr) {
        return getResourceId("dimen", nameStr);
    }

    /**
     * @param nameStr 颜色名称
     * @return 资源 id
     */
    public static int getColorResource(String nameStr) {
        return getResourceId("color", nameStr);
    }

    /**
     * 通过name 获取布局文件 的 id 资源值
     *
     * @param nameStr 资源名称
     * @return 资源 id
     */
    public static int getLayoutResource(String nameStr) {
        return getResourceId("layout", nameStr);
    }


    /**
     * 通过name 获取style 的 id 资源值
     *
     * @param nameStr style 名称
     * @return 资源 id
     */
    public static int getStyleResource(String nameStr) {
        return getResourceId("style", nameStr);
    }

    /**
     * 通过name 获取anim 的 id 资源值
     *
     * @param nameStr anim 名称
     * @return 资源 id
     */
    public static int getAnimResource(String nameStr) {
        return getResourceId("anim", nameStr);
    }

    /**
     * 通过name 获取animator 的 id 资源值
     *
     * @param nameStr animator 名称
     * @return 资源 id
     */
    public static int getAnimatorResource(String nameStr) {
        return getResourceId("animator", nameStr);
    }

    public static int getId(String nameStr) { return getIdResource(nameStr); }

    public static int getStringId(String nameStr) { return getStringResource(nameStr); }

    public static int getDrawableId(String nameStr) { return getDrawableResource(nameStr); }

    public static int getColorId(String nameStr) { return getColorResource(nameStr); }

    public static int getLayoutId(String nameStr) { return getLayoutResource(nameStr); }

    public static int getStyleId(String nameStr) { return getStyleResource(nameStr); }

    /**
     * 获取自定义的styleable 下的styleable 的id 的 int[] 数组
     *
     * @param nameStr styleable 下的 styleable 的name 名称
     * @return int[]  styleable 下的styleable 的id 的 int[] 数组
     */
    public static int[] getStyleableArray(String nameStr) {
        if (appContext == null) {
            appContext = BMApi.mContext;
        }
        try {
            Class cls = Class.forName(appContext.getPackageName() + ".R$styleable");
            Field[] fields = cls.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equals(nameStr)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param styleableName styleable  属性数组名称
     * @param nameStr    styleable  属性数组中某个 名称
     * @return 属性的索引值，未找到时为 0
     */
    public static int getStyleableId(String styleableName, String nameStr) {
        if (appContext == null) {
            appContext = BMApi.mContext;
        }

        String rClass = appContext.getPackageName() + ".R";
        String fieldName = styleableName + "_" + nameStr;

        try {
            Class cls = Class.forName(rClass);
            Class[] innerClasses = cls.getClasses();
            for (Class innerClass : innerClasses) {
                if (innerClass.getSimpleName().equals("styleable")) {
                    Field[] fields = innerClass.getFields();
                    for (int i = 0; i < fields.length; i++) {
                        Field f = fields[i];
                        if (f.getName().equals(fieldName)) {
                            return (Integer) f.get(null);
                        }
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;

    }


}
