// Stand-in for Minecraft's Player: keeps game profile (name and UUID), inventory (which holds its equipment),
// abilities, food data and experience levels; messages to the player are handled by the side's subclass.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    /** The menu the player has open (null: none). */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    private int containerCounter;

    /**
     * Builds the provider's menu for this player and keeps it open; the opening data is written out, but no client
     * copy of the menu is made here.
     */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider menuProvider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        extraDataWriter.accept(new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(),
                level().registryAccess()));
        containerMenu = menuProvider.createMenu(containerCounter, inventory, this);
        return containerMenu == null ? java.util.OptionalInt.empty() : java.util.OptionalInt.of(containerCounter);
    }

    /**
     * One player tick, between the host's PlayerTickEvent.Pre and Post; first, as the host's ride tick, a sneaking rider
     * gets off on the server (its client follows as the riders are synced).
     */
    @Override
    public void tick() {
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        // The host's pose update: holding sneak crouches a standing player (other poses are left as they are set).
        if (pose() == net.minecraft.world.entity.Pose.STANDING || pose() == net.minecraft.world.entity.Pose.CROUCHING) {
            setPose(isShiftKeyDown() ? net.minecraft.world.entity.Pose.CROUCHING : net.minecraft.world.entity.Pose.STANDING);
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /**
     * The host's player aiStep: then, on the server, each entity within the player's box grown by (1, 0.5, 1) is
     * touched (its playerTouch: an item is picked up).
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && getHealth() > 0 && !isSpectator()) {
            for (net.minecraft.world.entity.Entity entity : level().getEntities(this, getBoundingBox().inflate(1, 0.5, 1))) {
                if (!entity.isRemoved()) {
                    entity.playerTouch(this);
                }
            }
        }
    }

    /** The player right-clicks an entity: the entity's interact first, then the held item's interactLivingEntity. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity,
                                                            net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        ItemStack stack = getItemInHand(hand);
        if (result != net.minecraft.world.InteractionResult.PASS || stack.isEmpty() || !(entity instanceof LivingEntity living)) {
            return result;
        }
        return stack.getItem().interactLivingEntity(stack, this, living, hand);
    }

    /**
     * The player hits the target: AttackEntityEvent (cancelled: no hit), then a player attack worth its attack damage
     * (only the server's copy takes it) and, on a hit, the held item's hurtEnemy.
     */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        boolean hurt = target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        ItemStack held = getMainHandItem();
        if (hurt && !held.isEmpty() && target instanceof LivingEntity living) {
            held.getItem().hurtEnemy(held, living, this);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Players with invulnerable abilities (creative, spectator) take no damage but falling out of the world and /kill. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** A player who may fly (creative, spectator) takes no fall damage; the others as any living entity. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(fallDistance, multiplier, source);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0f;
            totalExperience = 0;
        }
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    public void sweepAttack() {
    }

    public void awardStat(Stat<?> stat) {
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40); // a tossed item: not picked up again at once
        if (!level().isClientSide) {
            level().addFreshEntity(item);
        }
        return item;
    }

    // equipment lives in the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + gameProfile.getName() + "'/" + getId() + "]";
    }
}
