// Stand-in for Minecraft's LivingEntity: keeps health, active effects, attributes (base values and modifiers),
// equipment by slot, body/head rotation, movement input (walked and jumped on as the host does), the hurt/death state
// and air (breathing in its tick); hurt() lowers health; it moves by its motion under gravity and drag (travel).
// Implements the mod's LivingEntityJumpingAccessor itself, standing in for that applied mixin.
package net.minecraft.world.entity;

import com.melrovan.ultraman.mixin.LivingEntityJumpingAccessor;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity implements LivingEntityJumpingAccessor {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    private float lastHurt;
    private int arrowCount;
    private boolean fallFlying;
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private final Map<EquipmentSlot, net.minecraft.world.item.Item> wornArmor = new EnumMap<>(EquipmentSlot.class);
    protected Player lastHurtByPlayer;
    protected boolean dead;
    protected boolean jumping;
    private int noJumpDelay;

    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : defaultAttributes().build());
        this.health = getMaxHealth();
    }

    // Attributes a living entity of a type without registered attributes starts with.
    protected AttributeSupplier.Builder defaultAttributes() {
        return createLivingAttributes();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
    }

    @Override
    public boolean ultramanmod$isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0f) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0f;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    /**
     * Lowers health by the amount unless the entity is invulnerable to the source, dead, or still inside the
     * invulnerability window of an equal or bigger hit; a killing hit calls die(). The host's incoming-damage
     * event may cancel or change the amount, its damage Pre event the amount taken off health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(incoming);
        if (incoming.isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, source, amount);
        NeoForge.EVENT_BUS.post(pre);
        float damage = pre.getNewDamage();
        if (damage <= 0.0f) {
            return;
        }
        combatTracker.recordDamage(source, damage);
        setHealth(getHealth() - damage);
    }

    /** /kill: a hit of the generic kill damage big enough to kill anything. */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Unless the host's death event is cancelled, the entity dies: its loot drops and the death ticks start. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropFromLootTable(serverLevel);
            dropCustomDeathLoot(serverLevel, source, lastHurtByPlayer != null);
        }
    }

    /**
     * The drops rolled from the entity's loot table (its type's "<namespace>:entities/<path>"), changed by the global
     * loot modifiers as NeoForge does. The stand-in holds no loot tables, so the roll itself gives nothing.
     */
    protected void dropFromLootTable(ServerLevel level) {
        net.minecraft.resources.ResourceLocation type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        if (type == null) {
            return;
        }
        var context = new net.minecraft.world.level.storage.loot.LootContext(type.withPrefix("entities/"));
        level.getServer().getLootModifierManager().modifyLoot(new it.unimi.dsi.fastutil.objects.ObjectArrayList<>(), context)
                .forEach(this::spawnAtLocation);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        int damage = (int) Math.ceil((event.getDistance() - 3.0f) * event.getDamageMultiplier());
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    protected void hurtCurrentlyUsedShield(float damage) {
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            double len = Math.sqrt(x * x + z * z);
            if (len < 1.0E-7) {
                return;
            }
            Vec3 motion = getDeltaMovement();
            double kx = x / len * strength;
            double kz = z / len * strength;
            setDeltaMovement(motion.x / 2.0 - kx, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                    motion.z / 2.0 - kz);
        }
    }

    public void setLastHurtByPlayer(Player player) {
        this.lastHurtByPlayer = player;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public int getArrowCount() {
        return arrowCount;
    }

    public void setArrowCount(int count) {
        this.arrowCount = count;
    }

    // effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old != null && old.getAmplifier() > instance.getAmplifier()) {
            return false;
        }
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    @Override
    public boolean hasGlowingTag() {
        return hasEffect(MobEffects.GLOWING);
    }

    // attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0f;
    }

    /** The type's size scaled by the SCALE attribute. */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    public boolean isBaby() {
        return false;
    }

    // equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getItemBySlot(EquipmentSlot.MAINHAND), getItemBySlot(EquipmentSlot.OFFHAND));
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    @Override
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    // item use and swing

    public boolean isUsingItem() {
        return usedItemHand != null;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.usedItemHand = hand;
            this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    /**
     * The host's per-tick equipment check, for armour: a piece worn in its own slot adds its material's defense to the
     * ARMOR attribute (one modifier per slot), taken off again when the slot changes.
     */
    private void detectArmorChanges() {
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor == null) {
            return;
        }
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            net.minecraft.world.item.Item now = getItemBySlot(slot).getItem();
            if (wornArmor.get(slot) == now) {
                continue;
            }
            wornArmor.put(slot, now);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.withDefaultNamespace("armor." + slot.name().toLowerCase());
            armor.removeModifier(id);
            if (now instanceof net.minecraft.world.item.ArmorItem piece && piece.getType().getSlot() == slot) {
                armor.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id,
                        piece.getMaterial().value().getDefense(piece.getType()),
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    /** The use button let go: the item's releaseUsing with the ticks left, then the use stops. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.usedItemHand = null;
    }

    /** The hand in use; the main hand when nothing is being used. */
    public InteractionHand getUsedItemHand() {
        return usedItemHand == InteractionHand.OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // movement and pose

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
        setPose(fallFlying ? Pose.FALL_FLYING : Pose.STANDING);
    }

    public boolean isSleeping() {
        return false;
    }

    /**
     * The host's walking step: the input (xxa sideways, zza forwards) turned by the body's yaw and scaled by the speed
     * (on the ground the movement speed, 30% more sprinting; in the air 0.02, 0.026 sprinting) adds to the motion; the
     * entity moves by its motion (stopped by blocks); then the ground's friction (0.6 x 0.91, in the air 0.91) slows it
     * sideways. Unless it has no gravity, rides, is a flying or fall-flying player (the mod steers those) or is a copy
     * in a client level of an entity that client does not move (all but its own player), gravity takes 0.08 off the
     * vertical motion and the air keeps 98% of it.
     */
    public void travel(Vec3 travelVector) {
        boolean ground = onGround();
        float speed = ground ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3f : 1f)
                : isSprinting() ? 0.026f : 0.02f;
        double length = travelVector.lengthSqr();
        if (length > 1.0E-7) {
            Vec3 input = (length > 1.0 ? travelVector.normalize() : travelVector).scale(speed);
            double sin = Math.sin(getYRot() * Math.PI / 180.0), cos = Math.cos(getYRot() * Math.PI / 180.0);
            push(input.x * cos - input.z * sin, input.y, input.z * cos + input.x * sin);
        }
        move(MoverType.SELF, getDeltaMovement());
        float friction = ground ? 0.6f * 0.91f : 0.91f;
        Vec3 motion = getDeltaMovement();
        boolean flying = this instanceof Player player && (player.getAbilities().flying || isFallFlying());
        if (flying) {
            fallDistance = 0;
        }
        boolean falls = !(isNoGravity() || isPassenger() || flying || level().isClientSide && !(this instanceof Player player && player.isLocalPlayer()));
        setDeltaMovement(motion.x * friction, falls ? (motion.y - 0.08) * 0.98 : motion.y, motion.z * friction);
    }

    /** The host's jump: 0.42 upwards (sprinting adds 0.2 along the facing), then LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42, motion.z);
        if (isSprinting()) {
            double yaw = getYRot() * Math.PI / 180.0;
            push(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2);
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    /** Jumping on the ground jumps (then not again for 10 ticks while held); then the input is damped and walked. */
    public void aiStep() {
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (jumping && onGround() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        } else if (!jumping) {
            noJumpDelay = 0;
        }
        xxa *= 0.98f;
        zza *= 0.98f;
        travel(new Vec3(xxa, yya, zza));
    }

    protected void pushEntities() {
    }

    public net.neoforged.neoforge.fluids.FluidType getEyeInFluidType() {
        return isUnderWater() ? net.neoforged.neoforge.fluids.FluidType.WATER : net.neoforged.neoforge.fluids.FluidType.AIR;
    }

    /**
     * The host's breathing step: LivingBreatheEvent says whether the entity can breathe (eyes out of water), with 1 air
     * to consume and 4 to refill; then the air supply refills up to its most, or is consumed down to 0 (no drowning).
     */
    private void breathe() {
        net.neoforged.neoforge.event.entity.living.LivingBreatheEvent event = NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingBreatheEvent(this, getEyeInFluidType().isAir(), 1, 4));
        int air = getAirSupply();
        setAirSupply(event.canBreathe() ? Math.min(air + event.getRefillAirAmount(), getMaxAirSupply())
                : Math.max(air - event.getConsumeAirAmount(), 0));
    }

    /**
     * One tick: base entity tick, breathing (while alive), aiStep (travel), effects count down (and run out), a use
     * stops when its item left the hand, hurt and swing timers advance, the dead tick towards removal.
     */
    @Override
    public void tick() {
        super.tick();
        if (isAlive()) {
            breathe();
        }
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        List<Holder<MobEffect>> expired = new ArrayList<>();
        for (Map.Entry<Holder<MobEffect>, MobEffectInstance> e : activeEffects.entrySet()) {
            if (!e.getValue().tick()) {
                expired.add(e.getKey());
            }
        }
        expired.forEach(activeEffects::remove);
        detectArmorChanges();
        // A use ends once its item has left the hand (taken away, moved): nothing is left to release.
        if (isUsingItem() && !getItemInHand(usedItemHand).is(useItem.getItem())) {
            stopUsingItem();
        }
        if (isUsingItem() && useItemRemaining > 0) {
            useItemRemaining--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }
}
