/*
 * Static wrappers over one private SharedPreferences file named by FILE_NAME, which the consent
 * screen uses to persist its agreement flag. Every write goes through EditorApplier, which calls
 * apply found by reflection and falls back to commit.
 */
package com.cocos.game.PrivacyDialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferences的工具类
 *
 */
public class SPUtil {
    /** 文件名称 */
    public static final String FILE_NAME = "share_data";

    /**
     * 保存方法
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public static void put(Context context, String key, Object value) {
        // The stored type follows the runtime type of value. Any other non-null object is stored
        // as its toString, and null writes nothing, though the empty edit is still applied.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        }
        EditorApplier.apply(editor);
    }

    /**
     * 读取方法
     *
     * @param context 上下文
     * @param key 键
     * @param defValue 默认值（读取不到返回该默认值）
     */
    @SuppressWarnings("unchecked")
    public static Object get(Context context, String key, Object defValue) {
        // The read type is chosen from defValue, so it must match how the key was written; a key
        // stored under another type makes SharedPreferences throw ClassCastException. A null or
        // unsupported defValue returns null without reading.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defValue instanceof String) {
            return sp.getString(key, (String)defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long)defValue);
        }

        return null;
    }

    /**
     * 删除方法
     *
     * @param context 上下文
     * @param key 键
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.apply(editor);
    }

    /**
     * 判断某个Key是否存在
     *
     * @param context 上下文
     * @param key 键
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        return sp.contains(key);
    }

    /**
     * 清除全部方法
     *
     * @param context 上下文
     */
    public static void clear(Context context) {
        // Empties only this file, not the app's other preference files.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        EditorApplier.apply(editor);
    }

    /**
     * 获取列表数据
     *
     * @param context 上下文
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        return sp.getAll();
    }

    /**
     * SPUtil.EditorApplier
     *
     * 创建一个通用的apply方法
     */
    @SuppressWarnings("deprecation")
    private static class EditorApplier {
        /**
         * Looked up once when the class initializes. It is null when Editor has no public apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 编辑器应用
         *
         * @param editor 编辑器
         */
        public static void apply(SharedPreferences.Editor editor) {
            // apply writes asynchronously. If it is missing or its invocation throws one of the
            // caught exceptions, control falls through to commit, which writes synchronously.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Ignored
            } catch (IllegalAccessException e) {
                // Ignored
            } catch (InvocationTargetException e) {
                // Ignored
            }

            editor.commit();
        }

        /**
         * 查找应用方法
         */
        private static Method findApplyMethod() {
            try {
                // getMethod sees public methods, including inherited ones. A NoSuchMethodException
                // yields null, which selects the commit path.
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // Ignored
            }
            return null;
        }
    };
}
