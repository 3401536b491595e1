/*
 * Registers the firearm, ammunition and crafting-material items under the doomedmatu namespace
 * through deferred registers, along with one creative tab. The static block calls reg for every
 * item when the class loads. Each call queues the item supplier, records the item's ItemInfo
 * metadata in INFOS, and keeps its handle in TAB_ITEMS. register(modBus) must then be called from
 * mod setup to push the queued metadata into ItemInfo and attach both registers to the bus. The
 * tab's icon and contents callbacks later walk TAB_ITEMS.
 */
package net.dorvavan.doomedguns.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.dorvavan.doomedmatu.item.GunItem;
import net.dorvavan.doomedmatu.item.ItemInfo;
import net.dorvavan.doomedmatu.item.MagazineItem;
import net.dorvavan.doomedmatu.item.RoundItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * DoomedGuns' firearm, ammunition and material item registrations, with their item
 * metadata and creative tab.
 */
public final class DoomedGunItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "doomedmatu");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "doomedmatu");

    /**
     * Holds the items in registration order, which sets the creative tab order and the fallback
     * icon.
     */
    private static final List<RegistryObject<Item>> TAB_ITEMS = new ArrayList<>();
    /**
     * Item metadata queued by item path; it is handed to ItemInfo only in {@link #register}.
     */
    private static final List<InfoDef> INFOS = new ArrayList<>();
    private record InfoDef(String path, ItemInfo.Def def) {}

    /**
     * Only queues the supplier: the item object is created later, when the deferred register
     * fires. The remaining ItemInfo.Def arguments are fixed at 0f or false for every item
     * registered here.
     */
    private static RegistryObject<Item> reg(String id, Supplier<Item> s,
                                            float weight, int value, int recInt,
                                            Set<String> tags, Map<String, Float> tqs) {
        RegistryObject<Item> r = ITEMS.register(id, s);
        INFOS.add(new InfoDef(id, new ItemInfo.Def(
                weight, value, 0f, false, false, tags, recInt, tqs, 0f)));
        TAB_ITEMS.add(r);
        return r;
    }

    private DoomedGunItems() {}

    public static void register(IEventBus modBus) {
        // Runs before the registers are attached to the bus, so ItemInfo holds every queued path
        // before any item is created.
        for (InfoDef info : INFOS) ItemInfo.register(info.path(), info.def());
        ITEMS.register(modBus);
        TABS.register(modBus);
    }

    static {
        // Static initializers run in textual order, so this block depends on ITEMS, TAB_ITEMS and
        // INFOS being declared above it. Placed earlier, reg would find those fields still null.
        Set<String> gunTags = Set.of("cangetwet", "gun");
        // The string given to each GunItem equals its registry path. The MagazineItem and
        // RoundItem entries below name that same string, and that shared string links each supply
        // item to its weapon.
        reg("pistol", () -> new GunItem(new Item.Properties(), "pistol", false, 12, 7.0f, 8.0f, 60.0, 1, 6),
                0.8f, 30, 10, gunTags, Map.of());
        reg("rifle", () -> new GunItem(new Item.Properties(), "rifle", false, 20, 11.0f, 12.0f, 70.0, 1, 4),
                1.75f, 40, 10, gunTags, Map.of());
        reg("shotgun", () -> new GunItem(new Item.Properties(), "shotgun", true, 6, 3.6f, 15.0f, 35.0, 8, 16),
                1.25f, 40, 11, gunTags, Map.of());
        reg("heavy_revolver",
                () -> new GunItem(new Item.Properties(), "heavy_revolver", true, 6, 15.5f, 13.0f, 110.0, 1, 11),
                1.65f, 55, 6, gunTags, Map.of());
        reg("naval_cannon",
                () -> new GunItem(new Item.Properties(), "naval_cannon", true, 1, 72.0f, 36.0f, 420.0, 1, 50),
                18.0f, 180, 1, gunTags, Map.of());
        reg("quad_minigun",
                () -> new GunItem(new Item.Properties(), "quad_minigun", false, 2000, 0.65f, 20.0f, 90.0, 1, 1),
                16.0f, 210, 1, gunTags, Map.of());
        reg("smallmagazine", () -> new MagazineItem(new Item.Properties(), "pistol", 12),
                0.3f, 22, 9, Set.of("belttool"), Map.of());
        reg("riflemagazine", () -> new MagazineItem(new Item.Properties(), "rifle", 20),
                0.5f, 32, 9, Set.of("belttool"), Map.of());
        reg("9mmround", () -> new RoundItem(new Item.Properties(), "pistol"),
                0.03f, 1, 10, Set.of("bullet"), Map.of());
        reg("556round", () -> new RoundItem(new Item.Properties(), "rifle"),
                0.05f, 1, 10, Set.of("bullet"), Map.of());
        reg("12gauge", () -> new RoundItem(new Item.Properties(), "shotgun"),
                0.05f, 1, 9, Set.of("bullet"), Map.of());
        reg("heavyround", () -> new RoundItem(new Item.Properties(), "heavy_revolver"),
                0.07f, 1, 6, Set.of("bullet"), Map.of());
        // shell410 also targets heavy_revolver, so that weapon accepts two round items.
        reg("shell410", () -> new RoundItem(new Item.Properties(), "heavy_revolver"),
                0.05f, 2, 6, Set.of("bullet"), Map.of());
        reg("naval_shell", () -> new RoundItem(new Item.Properties().m_41487_(8), "naval_cannon"),
                4.0f, 45, 2, Set.of("bullet"), Map.of());
        reg("minigun_drum", () -> new MagazineItem(new Item.Properties(), "quad_minigun", 2000, 2000),
                6.5f, 90, 2, Set.of("belttool"), Map.of());
        // The last three entries are plain Items with no weapon link. addToTab leaves them out of
        // the tab by matching their paths.
        reg("casing", () -> new Item(new Item.Properties().m_41487_(64)),
                0.02f, 0, 8, Set.of("bullet"), Map.of());
        reg("flammablepowder", () -> new Item(new Item.Properties().m_41487_(64)),
                0.2f, 0, 10, Set.of("cangetwet", "material"), Map.of());
        reg("magazinebase", () -> new Item(new Item.Properties().m_41487_(64)),
                0.25f, 0, 10, Set.of("material"), Map.of());
    }

    /**
     * The builder runs only when the tab registry fires. Its callbacks read TAB_ITEMS at that
     * later point, when each RegistryObject can be resolved with get().
     */
    public static final RegistryObject<CreativeModeTab> WEAPONS_TAB = TABS.register("doomed_weapons",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.doomedmatu.weapons"))
                    .m_257737_(DoomedGunItems::iconStack)
                    .m_257501_((params, out) -> addToTab(out))
                    .m_257652_());

    private static void addToTab(CreativeModeTab.Output out) {
        for (RegistryObject<Item> r : TAB_ITEMS) {
            String p = r.getId().m_135815_();
            // Exclusion is by path name, so any new material item appears in the tab unless it is
            // added to this check.
            if ("casing".equals(p) || "flammablepowder".equals(p) || "magazinebase".equals(p)) {
                continue;
            }
            out.m_246342_(new ItemStack(r.get()));
        }
    }

    private static ItemStack iconStack() {
        // The icon prefers pistol. Without pistol it falls back to the first registered item, and
        // with an empty list to the ItemStack constant.
        for (RegistryObject<Item> r : TAB_ITEMS)
            if ("pistol".equals(r.getId().m_135815_()))
                return new ItemStack(r.get());
        return TAB_ITEMS.isEmpty() ? ItemStack.f_41583_ : new ItemStack(TAB_ITEMS.get(0).get());
    }
}
