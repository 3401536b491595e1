// Stand-in for Minecraft's CreativeModeTab (stubs/: a plain replacement of the host game). The host asks a
// built tab for its title, icon and display items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.displayItems = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public ItemStack getIconItem() {
        // Minecraft calls the icon supplier once and keeps that stack; this calls it on every
        // request.
        return icon.get();
    }

    public List<ItemStack> getDisplayItems() {
        List<ItemStack> stacks = new ArrayList<>();
        // Minecraft returns the items that buildContents collected and kept; this runs the
        // generator again on every call.
        displayItems.m_257865_(null, stacks::add);
        return stacks;
    }

    public interface Output {
        void m_246342_(ItemStack stack);
    }

    /** The host's display parameters are not modelled: the stand-in passes null. */
    public interface DisplayItemsGenerator {
        void m_257865_(Object parameters, Output output);
    }

    public static final class Builder {
        private Component title;
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItems = (parameters, output) -> {};

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
