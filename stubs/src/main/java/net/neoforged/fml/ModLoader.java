// Part of the stand-in game, standing for FML's loading: finds the mod through its neoforge.mods.toml, constructs
// its @Mod class with the mod bus, registers its @EventBusSubscriber classes and fires the registration and setup
// events, client ones included (the stand-in is a client with its own server).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static ModContainer loaded;
    private static RegisterShadersEvent shaders;

    private ModLoader() {}

    public static ModContainer mod() { return loaded; }
    public static RegisterShadersEvent shaders() { return shaders; }

    /** Loads the mod once per JVM; the optional mods named are reported loaded by ModList. */
    public static synchronized ModContainer load(List<String> optionalMods) {
        if (loaded != null) return loaded;
        optionalMods.forEach(ModList.get()::markLoaded);
        URL manifest = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (manifest == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        String modId = modId(manifest);
        List<Class<?>> classes = scan(manifest);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        Language.load("minecraft");
        Language.load(modId);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Only @Mod classes for this one mod id that list the client dist are built, while FML
            // builds every mod found and chooses by the running dist.
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) construct(type, modBus, container);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().equals(modId) || subscriber.modid().isEmpty())
                    || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        dispatch(modBus, new FMLCommonSetupEvent());
        Minecraft client = Minecraft.getInstance();
        dispatch(modBus, new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(client.options));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(client.getEntityRenderDispatcher()));
        modBus.post(new RegisterClientExtensionsEvent());
        shaders = modBus.post(new RegisterShadersEvent(client.getResourceManager()));
        modBus.post(new RegisterClientReloadListenersEvent(client.reloadListeners()));
        client.reloadResources();
        return loaded = container;
    }

    /**
     * Enqueued work runs on this thread right after the post, with no parallel dispatch across
     * mods as in FML.
     */
    private static void dispatch(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    private static void construct(Class<?> type, IEventBus bus, ModContainer container) {
        try {
            for (Constructor<?> c : type.getConstructors()) {
                List<Object> args = new ArrayList<>();
                for (Class<?> p : c.getParameterTypes())
                    args.add(p == IEventBus.class ? bus : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null);
                if (!args.contains(null)) {
                    c.newInstance(args.toArray());
                    return;
                }
            }
            throw new IllegalStateException("No usable constructor in " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e);
        }
    }

    private static String modId(URL manifest) {
        try (InputStream in = manifest.openStream()) {
            // Only the first modId in the manifest is taken, while FML reads every mod entry the
            // file declares.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("No modId in " + manifest);
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every class beside the manifest, in the same class-path root (a folder or a jar). */
    private static List<Class<?>> scan(URL manifest) {
        List<String> names = new ArrayList<>();
        try {
            if (manifest.getProtocol().equals("jar")) {
                try (var jar = ((JarURLConnection) manifest.openConnection()).getJarFile()) {
                    Collections.list(jar.entries()).forEach(e -> names.add(e.getName()));
                }
            } else {
                Path root = Paths.get(manifest.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile).forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan " + manifest, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("module-info")) continue;
            try {
                // Each class is loaded without initialising so its annotations can be read by
                // reflection, where FML reads annotations from scan data without loading classes.
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return classes;
    }
}
