package com.zendalor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no dex file: ARouter's scan of the APK (LogisticsCenter.init) gets here the route tables
 * that stand on the test class path, as it would read them from classes.dex on a device.
 */
@Implements(className = "dalvik.system.DexFile", isInAndroidSdk = false)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                String[] tables = new File(file, ROUTES).list();
                if (tables != null) {
                    for (String table : tables) {
                        if (table.endsWith(".class")) names.add(className(ROUTES + table));
                    }
                }
            } else if (file.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(file)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(ROUTES) && name.endsWith(".class")) names.add(className(name));
                    }
                } catch (IOException ignored) {
                    // not a readable jar: no tables in it
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
