package com.selnenia.goodmanagement.server;

import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.HubHandlers;
import com.selnenia.goodmanagement.server.state.Seed;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in server: replaces the outside GoodManagement server (REST api/v2, api/v3, logs, updater
 * and the notifications hub) with a small in-memory program on http://localhost:5000/, where
 * api.properties points. Start: mvn -q -pl stubs/server exec:java (after installing the modules).
 * Options: -Dstub.port=5000 -Dstub.host=localhost -Dstub.seed=path/to/seed.json -Dstub.quiet=true
 * -Dstub.tokenMinutes=60 -Dstub.pollSeconds=20.
 */
public final class ServerMain {
    /** Package searched for HandlerGroup classes: add a file there to add endpoints. */
    public static final String HANDLERS_PACKAGE = "com.selnenia.goodmanagement.server.handlers";

    private static HttpServer server;

    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Loads the seed, registers every handler group and starts listening; returns the router. */
    public static synchronized Router start() throws Exception {
        String host = System.getProperty("stub.host", "localhost");
        int port = Integer.getInteger("stub.port", 5000);

        String seed = Seed.load();

        Router router = new Router();
        new HubHandlers().register(router);
        List<String> groups = new ArrayList<>();
        for (Class<?> type : findHandlerGroups()) {
            ((HandlerGroup) type.getDeclaredConstructor().newInstance()).register(router);
            groups.add(type.getSimpleName());
        }

        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", router);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        System.out.printf("GoodManagement server stand-in on http://%s:%d/ (seed %s, %d routes, groups %s)%n",
                host, port, seed, router.describe().size(), groups);
        return router;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Public, concrete HandlerGroup classes of HANDLERS_PACKAGE, by name (classes folder or jar). */
    static List<Class<?>> findHandlerGroups() throws IOException, URISyntaxException, ClassNotFoundException {
        String folder = HANDLERS_PACKAGE.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        ClassLoader loader = ServerMain.class.getClassLoader();
        Enumeration<URL> places = loader.getResources(folder);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("file".equals(place.getProtocol())) {
                File[] files = new File(place.toURI()).listFiles();
                if (files != null) {
                    for (File file : files) {
                        names.add(file.getName());
                    }
                }
            } else if ("jar".equals(place.getProtocol())) {
                String jar = place.getPath().substring("file:".length(), place.getPath().indexOf('!'));
                try (JarFile jarFile = new JarFile(new File(new URL("file:" + jar).toURI()))) {
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(folder + "/") && name.indexOf('/', folder.length() + 1) < 0) {
                            names.add(name.substring(folder.length() + 1));
                        }
                    }
                }
            }
        }
        List<Class<?>> result = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            Class<?> type = Class.forName(HANDLERS_PACKAGE + "." + name.substring(0, name.length() - 6), false, loader);
            if (HandlerGroup.class.isAssignableFrom(type) && Modifier.isPublic(type.getModifiers())
                    && !Modifier.isAbstract(type.getModifiers()) && !type.isInterface()) {
                result.add(type);
            }
        }
        return result;
    }
}
