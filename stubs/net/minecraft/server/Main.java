// Stand-in for the host's dedicated server start (stubs/: not Minecraft or Forge). It loads the core mod and
// this mod for a world folder as the host does, prints what they registered and answer, and reads console
// commands: reload and stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.dorvavan.doomedmatu.api.config.ServerRuleSourceRegistry;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentProvider;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentRegistry;
import net.dorvavan.doomedmatu.config.DoomedConfig;
import net.dorvavan.doomedmatu.core.DoomedMod;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Main {
    private Main() {}

    /** Argument: the world folder (default "world"); its server configs are in its serverconfig folder. */
    public static void main(String[] args) throws Exception {
        // The real dedicated server takes its world from the world option or server.properties,
        // not from a bare first argument.
        Path serverConfig = Path.of(args.length > 0 ? args[0] : "world").resolve("serverconfig");
        URL modsToml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        Config mod = new TomlParser().parse(modsToml).<List<Config>>get("mods").get(0);
        String modId = mod.get("modId");
        List<IEventBus> modBuses = new ArrayList<>();
        construct(modBuses, DoomedMod.class);
        construct(modBuses, modClass(modsToml, modId));
        System.out.println("Loaded " + modId + " (" + mod.get("displayName") + ") after " + DoomedMod.MOD_ID);

        // Forge fires RegisterEvent once for each registry, naming that registry; here each mod
        // bus gets a single event that names none.
        modBuses.forEach(modBus -> modBus.post(new RegisterEvent()));
        List<ModConfig> configs = ModLoadingContext.get().getConfigs();
        for (ModConfig config : configs) config.load(serverConfig, false);
        try {
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        } catch (RuntimeException failure) {
            System.err.println("Server failed to start: " + failure.getMessage());
            System.exit(1);
        }
        Map<ModConfig, String> loadedTexts = new HashMap<>();
        for (ModConfig config : configs) loadedTexts.put(config, text(serverConfig, config));
        report();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        // Forge watches config files and reloads a changed one by itself, and the game's reload
        // command reloads data packs; here configs are reloaded only on this command, and only
        // those whose file text differs from the text last loaded.
        for (String line; (line = console.readLine()) != null && !"stop".equals(line.trim()); ) {
            if (!"reload".equals(line.trim())) {
                System.out.println("Unknown command '" + line.trim() + "': reload or stop");
                continue;
            }
            for (ModConfig config : configs) {
                if (!text(serverConfig, config).equals(loadedTexts.get(config))) {
                    config.load(serverConfig, true);
                    loadedTexts.put(config, text(serverConfig, config));
                }
            }
            report();
        }
        System.out.println("Stopped");
    }

    private static void construct(List<IEventBus> modBuses, Class<?> modClass) throws ReflectiveOperationException {
        IEventBus modBus = new IEventBus();
        modBuses.add(modBus);
        ModLoadingContext.get().setActiveModBus(modBus);
        modClass.getConstructor().newInstance();
    }

    /** The class beside mods.toml whose @Mod value is the mod id. */
    private static Class<?> modClass(URL modsToml, String modId) throws Exception {
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                Mod mod = Class.forName(name, false, Main.class.getClassLoader()).getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return Class.forName(name);
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + modsToml);
    }

    private static String text(Path serverConfig, ModConfig config) throws IOException {
        Path file = serverConfig.resolve(config.getFileName());
        return Files.exists(file) ? Files.readString(file) : "";
    }

    private static void report() {
        System.out.println("Registered items (" + ForgeRegistries.ITEMS.getEntries().size() + "):");
        ForgeRegistries.ITEMS.getEntries().forEach(item ->
                System.out.println("  " + item.getKey() + " " + item.getValue().getClass().getName()));
        for (Map.Entry<ResourceLocation, CreativeModeTab> tab : Registries.f_279569_.getEntries()) {
            List<ResourceLocation> items = tab.getValue().getDisplayItems().stream().map(Main::itemId).toList();
            System.out.println("Creative tab " + tab.getKey() + ": title " + tab.getValue().getDisplayName().getKey()
                    + ", icon " + itemId(tab.getValue().getIconItem()) + ", " + items.size() + " items " + items);
        }
        System.out.println("Server rule sources:");
        ServerRuleSourceRegistry.sources().forEach(source ->
                System.out.println("  " + source.id() + " \"" + source.displayName() + "\""));
        for (FirearmContentProvider provider : FirearmContentRegistry.providers()) {
            System.out.println("Content provider " + provider.providerId() + ":");
            System.out.println("  trader ammo lots: " + provider.traderAmmoLots());
            System.out.println("  trader excluded items: "
                    + provider.traderExcludedItems().stream().map(String::valueOf).sorted().toList());
            System.out.println("  locked-crate loot: " + provider.lockedCrateLootEntries());
            for (String weapon : List.of("doomedmatu:quad_minigun", "doomedmatu:rifle")) {
                System.out.println("  structural impact policy for " + weapon + ": "
                        + provider.structuralImpactPolicy(ResourceLocation.m_135820_(weapon)));
            }
        }
        System.out.println("Core locked-crate loot: " + DoomedConfig.lockedCrateLoot());
    }

    private static ResourceLocation itemId(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }
}
