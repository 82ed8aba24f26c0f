/*
 * Static read and write helpers over SharedPreferences files, each call opening the file named
 * xmlName in private mode through the BaseApplication instance. Every write puts one key and calls
 * apply, so later loads see the value at once while the disk write happens in the background.
 * Loads return a fixed default when the key is absent, except loadBoolean, whose default comes
 * from the caller. The string constants give callers shared file and key names.
 */
package com.obrelor.pungrow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obrelor.pungrow.base.BaseApplication;

/**
 * 使用SharedPreferences保存数据的主要步骤如下：
 *     首先需要获取SharedPreferences对象，有三种方法针对不同的使用场景来获取SharedPreferences对象：
 * (1)Context类中的getSharedPreferences()方法，此方法接收两个参数，第一个参数用于指定SharedPreferences文件的名称，
 * 如果制定的文件不存在则会自动创建一个，SharedPreferences文件都是存放在/data/data/<package name>/shared_prefs/目录下的，
 * 第二个参数用于指定操作模式，目前只有MODE_PRIVATE这一种模式可选，是默认的操作模式，和直接传入一个0效果是一样的，表示只有当前的应用程序才可以对这个SharedPreferences文件进行读写。其他几种操作模式均以被弃用，因为会存在安全隐患。
 * (2)Activity类中的getPreferences()方法，这个方法和Context中的getSharedPreferences()方法很相似，不过它只接收一个操作模式参数，因为使用这个方法时会自动将当前活动的类名作为SharedPreferences的文件名。
 * (3)PreferenceManager类中的getDefaultSharedPreferences()方法，这是一个静态方法，它接收一个Context参数，并自动使用当前应用程序的包名作为前缀来命名SharedPreferences文件。
 *     得到SharedPreferences对象之后就可以开始向SharedPerferences文件存储数据了，主要可以分为三步：
 * (1)调用SharedPreferences对象的edit()方法来获取一个SharedPreferences.Editor对象。
 * (2)向SharedPreferences.Editor对象中添加数据，比如添加一个布尔型数据就使用putBoolean()方法，添加一个字符串则使用putString()方法，以此类推。
 * (3)调用apply()方法将添加的数据提交，从而完成数据存储操作。
 *     注意：添加的键值对：如果已存在的话会覆盖先前存储的值，没有的话则会创建。类似于map，要想删除使用SharedPreferences.Editor的remove(String key)
 */

public class SharedPreferencesUtil {
    /**
     * Log tag for the message when save rejects a string value.
     */
    public static final String TAG = "SharedPreferencesUtils";
    public static final String CAMERA_SETTING = "camera_setting";
    public static final String CAMERA_HAS_GHOST = "camera_has_ghost";
    public static final String CAMERA_HAS_GRID = "camera_has_grid";
    public static final String CAMERA_HAS_BACKGROUND = "camera_has_background";

    public static void save(String xmlName, String key, String value) {
        // Opening preferences on every call is cheap because the platform caches one
        // SharedPreferences instance per file name.
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _preferences.edit();
        // Null, empty and whitespace-only values are logged and dropped, leaving any stored value
        // unchanged; " a " passes and is stored untrimmed.
        if (value != null && !"".equals(value.trim())) {
            editor.putString(key, value);
            editor.apply();
        } else {
            Log.e(TAG, "The value parameter is invalid");
        }
    }

    public static void save(String xmlName, String key, int value) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _preferences.edit();
        // SharedPreferences keeps the stored type, so reading this key later with loadLong or
        // loadString throws ClassCastException.
        editor.putInt(key, value);
        editor.apply();
    }

    public static void save(String xmlName, String key, long value) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void save(String xmlName, String key, float value) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void save(String xmlName, String key, boolean value) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /*
     *加载字符串
     */
    public static String loadString(String xmlName, String key) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // A missing key yields null, so callers must check before using the result.
        return _preferences.getString(key, null);
    }

    /*
     *加载整型数据
     */
    public static int loadInt(String xmlName, String key) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // A missing key and a stored 0 both return 0 and cannot be told apart here.
        return _preferences.getInt(key, 0);
    }

    /*
 *加载长整型数据
 */
    public static long loadLong(String xmlName, String key) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // The same holds for long values: absent and stored 0 both give 0.
        return _preferences.getLong(key, 0);
    }

   /*
* 加载布尔型数据
*/
    public static boolean loadBoolean(String xmlName, String key, boolean defValue) {
        SharedPreferences _preferences = BaseApplication.getBaseInstance().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // A missing key returns defValue, which lets callers choose a true default for settings
        // that start enabled.
        return _preferences.getBoolean(key, defValue);
    }


}
