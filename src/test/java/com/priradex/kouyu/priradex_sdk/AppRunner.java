package com.priradex.kouyu.priradex_sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import stubserver.ReplacementServer;

/**
 * Robolectric runner that first starts, once for the JVM, the replacement server and a mosquitto broker on free
 * local ports, and points the app at them through its settings (server.base, mqtt.host). The server's classes are
 * shared with the sandbox, so a test can read what the server holds (the SMS code it logged).
 */
public class AppRunner extends RobolectricTestRunner {
    public static ReplacementServer server;
    private static Process broker;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startBackends();
    }

    public static synchronized void startBackends() {
        if (server != null) return;
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        try {
            server = ReplacementServer.start(0, "stubs/stubserver/seed.json");
            System.setProperty("server.base", server.baseUrl());
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(50);
                }
            }
            System.setProperty("mqtt.host", "tcp://127.0.0.1:" + port);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                broker.destroy();
                server.stop();
            }));
        } catch (Exception e) {
            throw new IllegalStateException("backends did not start", e);
        }
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return AppLifecycle.class;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").doNotAcquireClass(AppRunner.class.getName()).build();
    }
}
