// Stand-in for Minecraft's Entity: keeps id, UUID, position (and old position), motion, rotation, level, tags,
// persistent data, attachments, synched data, passengers, removal and a bounding box from its dimensions; a move is
// stopped by blocks with collision (landing: onGround, fall distance, fall damage).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    protected Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x, y, z;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private double motionX, motionY, motionZ;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private EntityDimensions dimensions;
    private AABB bb;

    public int tickCount;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float walkDist, walkDistO;
    public int invulnerableTime;
    protected boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private int remainingFireTicks;
    private int airSupply = 300;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.scalable(0.6f, 1.8f);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = dimensions.makeBoundingBox(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // identity

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return getTypeName();
    }

    private Component getTypeName() {
        // Minecraft names the entity by its type's translatable description; here it is a literal
        // of the type's toString, or of the class name when there is no type.
        return Component.literal(type != null ? type.toString() : getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    /**
     * Always false, so getName never gives a custom name here; Minecraft reads the custom name the
     * entity keeps.
     */
    public boolean hasCustomName() {
        return false;
    }

    public boolean shouldShowName() {
        return hasCustomName();
    }

    public void sendSystemMessage(Component message) {
    }

    // position and motion

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setOldPosAndRot() {
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    /** Moves there at once; a teleport is no fall (the fall distance starts again). */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
        fallDistance = 0;
    }

    /**
     * Moves by the vector as the host's collision does: along y, then x and z (the longer first), the bounding box goes
     * only as far as the first block with collision (noPhysics: straight through). A move too small to count (as the
     * host's) leaves the entity alone. The collision flags and onGround (stopped while moving down) follow, the motion
     * along a blocked axis stops, a downward move adds to the fall distance, and a landing causes fall damage with it.
     */
    public void move(MoverType type, Vec3 movement) {
        if (movement.lengthSqr() <= 1.0E-7) {
            return;
        }
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        // Every block whose state blocksMotion acts as a full cube, entity boxes are ignored and
        // nothing steps up; Minecraft uses real collision shapes, collidable entities and step
        // height.
        AABB box = getBoundingBox();
        double dy = collide(box, 1, movement.y);
        box = box.move(0, dy, 0);
        double dx, dz;
        if (Math.abs(movement.x) < Math.abs(movement.z)) {
            dz = collide(box, 2, movement.z);
            dx = collide(box.move(0, 0, dz), 0, movement.x);
        } else {
            dx = collide(box, 0, movement.x);
            dz = collide(box.move(dx, 0, 0), 2, movement.z);
        }
        setPos(x + dx, y + dy, z + dz);
        horizontalCollision = dx != movement.x || dz != movement.z;
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0;
        if (onGround) {
            if (fallDistance > 0) {
                causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            }
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
        setDeltaMovement(dx != movement.x ? 0 : motionX, verticalCollision ? 0 : motionY, dz != movement.z ? 0 : motionZ);
    }

    /** How far the box can go by d along the axis (0 x, 1 y, 2 z) before its face meets a block with collision. */
    private double collide(AABB box, int axis, double d) {
        final double eps = 1.0E-7;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        int[] from = new int[3], to = new int[3];
        for (int a = 0; a < 3; a++) {
            from[a] = (int) Math.floor(min[a] + eps);
            to[a] = (int) Math.floor(max[a] - eps);
        }
        // the cells the moving face sweeps through
        from[axis] = d > 0 ? (int) Math.ceil(max[axis] - eps) : (int) Math.floor(min[axis] + d);
        to[axis] = d > 0 ? (int) Math.ceil(max[axis] + d) - 1 : (int) Math.floor(min[axis] - 1 + eps);
        int[] cell = new int[3];
        for (cell[0] = from[0]; cell[0] <= to[0]; cell[0]++) {
            for (cell[1] = from[1]; cell[1] <= to[1]; cell[1]++) {
                for (cell[2] = from[2]; cell[2] <= to[2]; cell[2]++) {
                    if (level.getBlockState(new BlockPos(cell[0], cell[1], cell[2])).blocksMotion()) {
                        d = d > 0 ? Math.min(d, cell[axis] - max[axis]) : Math.max(d, cell[axis] + 1 - min[axis]);
                    }
                }
            }
        }
        return d;
    }

    public Vec3 getDeltaMovement() {
        return new Vec3(motionX, motionY, motionZ);
    }

    public void setDeltaMovement(Vec3 motion) {
        setDeltaMovement(motion.x, motion.y, motion.z);
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(motionX + x, motionY + y, motionZ + z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // rotation

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    protected void setRot(float yRot, float xRot) {
        this.yRot = yRot % 360.0f;
        this.xRot = xRot % 360.0f;
    }

    public float getYHeadRot() {
        return 0.0f;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    private Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // size

    public EntityDimensions getDimensions(Pose pose) {
        return type != null ? type.getDimensions() : dimensions;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        double px = xo + (x - xo) * partialTick;
        double py = yo + (y - yo) * partialTick + getEyeHeight();
        double pz = zo + (z - zo) * partialTick;
        return new Vec3(px, py, pz);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public Pose pose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    // tick

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Fire only counts down here; Minecraft's base tick also hurts a burning entity that isn't
        // fire immune, and checks water, lava, portals and freezing.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    /**
     * Empty here, so blocks never act on an entity inside them; Minecraft calls entityInside on
     * each block the box overlaps.
     */
    protected void checkInsideBlocks() {
    }

    /**
     * Always false; Minecraft tests the bounding box against the block's collision shape.
     */
    public boolean isColliding(BlockPos pos, BlockState state) {
        return false;
    }

    // flags

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Removed or invulnerable entities ignore damage (creative players still hit); the host's invulnerability
     *  check event may change the answer. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also makes fire-immune entities invulnerable to fire and fall-immune types to
        // falls, and lets damage types that bypass invulnerability through; none of this is
        // checked here.
        boolean invulnerableTo = isRemoved() || invulnerable && !source.isCreativePlayer();
        EntityInvulnerabilityCheckEvent event = new EntityInvulnerabilityCheckEvent(this, source, invulnerableTo);
        NeoForge.EVENT_BUS.post(event);
        return event.isInvulnerable();
    }

    public boolean hasGlowingTag() {
        return false;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /** The block at the entity's feet holds water. */
    public boolean isInWater() {
        // Any fluid counts and only the feet block is read; Minecraft tests the whole box against
        // water alone, and the eye check below works the same way here.
        return level != null && !level.getBlockState(blockPosition()).getFluidState().isEmpty();
    }

    /** The block at the entity's eyes holds water. */
    public boolean isUnderWater() {
        return level != null && !level.getBlockState(BlockPos.containing(x, getEyeY(), z)).getFluidState().isEmpty();
    }

    public boolean isInLava() {
        // Always false here, as is isInWall below; Minecraft tests the box against lava and the
        // eye area against blocks that suffocate.
        return false;
    }

    public boolean isInWall() {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity entity) {
        return entity.canBeCollidedWith() && !isPassengerOfSameVehicle(entity);
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean shouldBeSaved() {
        // Minecraft still saves an entity unloaded to its chunk and leaves out a vehicle whose
        // only passenger is a player; here any removal stops saving and such vehicles are saved.
        return !isRemoved() && !isPassenger();
    }

    public boolean shouldRender(double camX, double camY, double camZ) {
        double dx = x - camX, dy = y - camY, dz = z - camZ;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Minecraft also multiplies by the view scale setting and takes a NaN box size as 1;
        // neither happens here.
        double size = getBoundingBox().getSize() * 64.0;
        return distance < size * size;
    }

    public boolean isMultipartEntity() {
        return false;
    }

    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // A plain entity only notes that it was hit; living entities lose health.
    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) {
            hurtMarked = true;
        }
        return false;
    }

    public void playerTouch(Player player) {
    }

    public ItemStack getWeaponItem() {
        return null;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // removal

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** Marks the entity removed and takes it out of its level, as the host's removal does. */
    public void remove(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        ejectPassengers();
        // Minecraft stops riding only when the reason destroys the entity; here every removal also
        // ends the entity's own ride.
        stopRiding();
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** /kill on an entity that can't die: it is removed. */
    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        ServerLevel target = transition.newLevel();
        if (target == null || isRemoved()) {
            return null;
        }
        // Minecraft gives a non-player entity a new copy in the target level and removes the old
        // one; here the same object moves and keeps its id and UUID.
        moveToLevel(target);
        Vec3 pos = transition.pos();
        moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        fallDistance = 0;
        setDeltaMovement(transition.speed());
        return this;
    }

    // Takes the entity out of its level and puts it into the other one.
    protected void moveToLevel(Level target) {
        if (target != level) {
            if (level != null) {
                level.removeEntity(this);
            }
            target.addFreshEntity(this);
        }
    }

    // tags and data

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // drops

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0f);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setPickUpDelay(10); // the host's default pickup delay
        level.addFreshEntity(item);
        return item;
    }

    /** A player's right-click on the entity; nothing happens by default. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // riding

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Minecraft also refuses a vehicle that is itself riding this entity, at any depth, and
        // posts a mount event that can cancel; neither check is here.
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this, Entity::setPos);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    private void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (hasPassenger(passenger)) {
            // Minecraft places riders at type-specific attachment points; here every rider stands
            // at the top of the vehicle's box, above its position.
            moveFunction.accept(passenger, x, y + getBbHeight(), z);
        }
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.vehicle;
    }

    /**
     * Empty, so no sound plays here, unlike Minecraft, where a non-silent entity plays it in its
     * level.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket(
            net.minecraft.server.level.ServerEntity serverEntity) {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
