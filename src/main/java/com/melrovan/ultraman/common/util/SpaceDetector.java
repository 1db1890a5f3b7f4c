/*
 * Decides whether a player has room to grow to giant size. A box six times the player's
 * bounding-box width and height, centred horizontally on the player and rising from the feet, is
 * scanned block by block. The space counts as enough when at most 30% of the scanned positions
 * hold motion-blocking blocks. The strict check adds a 12-block column above the head and a
 * footing test, and getDebugInfo repeats the scan and calls both checks to build a report string.
 */
package com.melrovan.ultraman.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 空间检测工具类
 * 用于检测玩家周围是否有足够空间变身为巨人
 */
public class SpaceDetector {
    
    // 巨人模式的尺寸倍率
    private static final double GIANT_SCALE = 6.0;
    
    // 固体方块比例阈值（固体比例不大于此值视为有空间）
    private static final double SOLID_BLOCK_THRESHOLD = 0.3;
    
    /**
     * 检测玩家周围是否有足够空间变身为巨人
     * @param player 要检测的玩家
     * @return true表示空间足够，false表示空间不足
     */
    public static boolean hasEnoughSpaceForGiant(Player player) {
        if (player == null) {
            // A null player passes every check in this class instead of blocking the
            // transformation.
            return true; // 容错处理
        }
        
        Level level = player.level();
        AABB currentBox = player.getBoundingBox();
        
        // 计算巨人模式下的检测范围
        double width = currentBox.getXsize() * GIANT_SCALE;
        double height = currentBox.getYsize() * GIANT_SCALE;
        
        // 从玩家位置向外扩展，检测需要的空间
        double halfWidth = width / 2.0;
        
        // 检测范围：以玩家为中心，水平各扩展半个宽度，向上到高度
        double centerX = player.getX();
        double centerY = player.getY();
        double centerZ = player.getZ();
        
        AABB giantBox = new AABB(
            centerX - halfWidth, centerY, centerZ - halfWidth,
            centerX + halfWidth, centerY + height, centerZ + halfWidth
        );
        
        // 统计该区域内的方块
        int minX = Mth.floor(giantBox.minX);
        int maxX = Mth.floor(giantBox.maxX);
        int minY = Mth.floor(giantBox.minY);
        int maxY = Mth.floor(giantBox.maxY);
        int minZ = Mth.floor(giantBox.minZ);
        int maxZ = Mth.floor(giantBox.maxZ);
        
        int totalBlocks = 0;
        int solidBlocks = 0;
        
        // 遍历区域内的所有方块
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    
                    totalBlocks++;
                    
                    // 判断是否为阻挡移动的非空气方块
                    if (!state.isAir() && state.blocksMotion()) {
                        solidBlocks++;
                    }
                }
            }
        }
        
        // 如果固体方块占比超过阈值，认为空间不足
        if (totalBlocks == 0) {
            return true; // 没有检测到方块，认为空间足够
        }
        
        double solidRatio = (double) solidBlocks / totalBlocks;
        // The test is strictly greater, so with 275 positions (limit 82.5), 82 solid blocks still
        // pass and 83 fail.
        boolean isNarrowSpace = solidRatio > SOLID_BLOCK_THRESHOLD;
        
        return !isNarrowSpace;
    }
    
    /**
     * 检测玩家头顶上方是否有足够空间（额外的垂直空间检测）
     * @param player 要检测的玩家
     * @return true表示有足够空间，false表示空间不足
     */
    public static boolean hasHeadClearance(Player player) {
        if (player == null) {
            return true;
        }
        
        Level level = player.level();
        BlockPos playerPos = player.blockPosition();
        
        // 检查玩家正上方的12个方块（巨人模式大约需要12格高度）
        int requiredClearance = 12;
        
        // The scan starts one block above the feet block and does not test the feet block itself;
        // air or replaceable blocks pass.
        for (int i = 1; i <= requiredClearance; i++) {
            BlockPos checkPos = playerPos.above(i);
            BlockState state = level.getBlockState(checkPos);
            
            // 如果遇到不可替换的非空气方块，说明空间不足
            if (!state.isAir() && !state.canBeReplaced()) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 综合检测（推荐使用）
     * 同时检测水平空间和垂直空间
     * @param player 要检测的玩家
     * @return true表示可以安全变身
     */
    public static boolean hasEnoughSpaceForGiantStrict(Player player) {
        if (player == null) {
            return true;
        }
        
        Level level = player.level();
        
        // 首先快速检查头顶空间
        if (!hasHeadClearance(player)) {
            return false;
        }
        
        // 然后检查周围空间
        if (!hasEnoughSpaceForGiant(player)) {
            return false;
        }
        
        // 最后检查脚下是否安全（不在流体源或空洞上方）
        BlockPos playerPos = player.blockPosition();
        BlockPos belowPos = playerPos.below();
        BlockState belowState = level.getBlockState(belowPos);
        
        // 如果脚下是空气或流体源方块，且玩家不在地面上，则不允许
        if ((belowState.isAir() || belowState.getFluidState().isSource()) && !player.onGround()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 获取详细的空间检测信息（用于调试）
     * @param player 要检测的玩家
     * @return 格式化的检测信息字符串
     */
    public static String getDebugInfo(Player player) {
        if (player == null) {
            return "Player is null";
        }
        
        Level level = player.level();
        AABB currentBox = player.getBoundingBox();
        
        double width = currentBox.getXsize() * GIANT_SCALE;
        double height = currentBox.getYsize() * GIANT_SCALE;
        double halfWidth = width / 2.0;
        
        double centerX = player.getX();
        double centerY = player.getY();
        double centerZ = player.getZ();
        
        AABB giantBox = new AABB(
            centerX - halfWidth, centerY, centerZ - halfWidth,
            centerX + halfWidth, centerY + height, centerZ + halfWidth
        );
        
        int minX = Mth.floor(giantBox.minX);
        int maxX = Mth.floor(giantBox.maxX);
        int minY = Mth.floor(giantBox.minY);
        int maxY = Mth.floor(giantBox.maxY);
        int minZ = Mth.floor(giantBox.minZ);
        int maxZ = Mth.floor(giantBox.maxZ);
        
        int totalBlocks = 0;
        int solidBlocks = 0;
        
        // This repeats the scan in hasEnoughSpaceForGiant, and the two checks below scan the box
        // again, so one call walks the region three times.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    totalBlocks++;
                    if (!state.isAir() && state.blocksMotion()) {
                        solidBlocks++;
                    }
                }
            }
        }
        
        double solidRatio = totalBlocks > 0 ? (double) solidBlocks / totalBlocks : 0.0;
        boolean hasSpace = hasEnoughSpaceForGiant(player);
        boolean hasSpaceStrict = hasEnoughSpaceForGiantStrict(player);
        
        // The ratio is printed as a percentage with two decimals; a ratio of 0.3 shows as
        // "30.00%".
        return String.format(
            "Space Detection: Total=%d, Solid=%d, Ratio=%.2f%%, HasSpace=%s, HasSpaceStrict=%s, OnGround=%s",
            totalBlocks, solidBlocks, solidRatio * 100, hasSpace, hasSpaceStrict, player.onGround()
        );
    }
}
