package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.network.ThrowUltraSparkMessage;
import com.melrovan.ultraman.network.UltraSparkAnimationMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 奥特火花（杰克的武器）
 * 右键：举起火花的动画同步给周围玩家，随后请求服务器投掷。
 * 变身、能量、冷却与清除物品都由服务器在 ThrowUltraSparkMessage 中处理。
 */
public class UltraSparkItem extends Item {

    public UltraSparkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);

        // Only the client acts: the server learns of the throw from the packets below.
        if (level.isClientSide) {
            // The sync message skips the local player, so the thrower plays the animation here.
            UltramanAnimationHelper.playNamed(player, "jack_animation", "ultr_spark_up");
            PacketDistributor.sendToServer(new UltraSparkAnimationMessage());
            scheduleThrowAfterAnimation();
        }

        return InteractionResultHolder.consume(itemStack);
    }

    /**
     * 客户端：延迟后发送投掷网络包
     */
    private void scheduleThrowAfterAnimation() {
        // After 150 ms the send is handed back to the client main thread.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(() -> {
                    Minecraft.getInstance().execute(() -> {
                        PacketDistributor.sendToServer(new ThrowUltraSparkMessage());
                    });
                }, 150, TimeUnit.MILLISECONDS);
        // 已排队的延迟任务仍会执行，执行完后线程退出
        executor.shutdown();
    }
}
