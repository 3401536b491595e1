// Stand-in for Forge's ModConfig (stubs/: a plain replacement of the host's config loading). It loads a
// server config file the way the host does and tells the mod that owns it.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class ModConfig {
    /** Every config of the stand-in is a server config, loaded from the world's serverconfig folder. */
    public enum Type { SERVER }

    private final ForgeConfigSpec spec;
    private final String fileName;
    private final IEventBus ownerBus;
    private Predicate<CommentedConfig> readHook = data -> false;
    private CommentedFileConfig data;

    public ModConfig(ForgeConfigSpec spec, String fileName, IEventBus ownerBus) {
        this.spec = spec;
        this.fileName = fileName;
        this.ownerBus = ownerBus;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public CommentedConfig getConfigData() {
        return data;
    }

    /** Runs on every read of the file, before the spec corrects it; answers whether it changed the data. */
    public void onRead(Predicate<CommentedConfig> hook) {
        this.readHook = hook;
    }

    /**
     * Reads {@code <serverConfigDir>/<fileName>} (made when missing), lets the read hook see it, corrects it
     * against the spec, writes it back when either changed it, and posts Loading or Reloading to the owner.
     */
    public void load(Path serverConfigDir, boolean reloading) throws IOException {
        if (data == null) {
            Files.createDirectories(serverConfigDir);
            data = CommentedFileConfig.builder(serverConfigDir.resolve(fileName)).preserveInsertionOrder().sync().build();
        }
        data.load();
        boolean changed = readHook.test(data);
        if (spec.correct(data) || changed) data.save();
        spec.setConfig(data);
        ownerBus.post(reloading ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
    }
}
