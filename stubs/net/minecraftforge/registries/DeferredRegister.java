// Stand-in for Forge's DeferredRegister (stubs/: a plain replacement of the host's registries). Its entries
// are created, in order, when the host fires registration on the mod bus it was registered with.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String namespace;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(ForgeRegistry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(namespace, name));
        entries.add(() -> registry.register(object.getId(), object.value = supplier.get()));
        return object;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        entries.forEach(Runnable::run);
    }
}
