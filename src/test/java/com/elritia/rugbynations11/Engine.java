/*
 * Gives tests a GL10 proxy that returns null from every call but keeps the last glViewport
 * arguments, and reads or empties the log file named by ENGINE_LOG.
 */
package com.elritia.rugbynations11;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** What the engine stand-in received (the lines it appends to ENGINE_LOG), and a GL10 for the renderer */
final class Engine {
    /**
     * Last glViewport arguments as (x, y, width, height); null until the first call.
     */
    static Object[] viewport;

    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                if (method.getName().equals("glViewport")) {
                    viewport = args;
                }
                return null;
            });

    private static Path log() {
        // Throws if ENGINE_LOG is unset, since Paths.get rejects null.
        return Paths.get(System.getenv("ENGINE_LOG"));
    }

    static void clear() throws IOException {
        // Writing zero bytes creates or truncates the log, so later lines() calls see only new
        // entries.
        Files.write(log(), new byte[0]);
    }

    static List<String> lines() throws IOException {
        return Files.readAllLines(log());
    }
}
