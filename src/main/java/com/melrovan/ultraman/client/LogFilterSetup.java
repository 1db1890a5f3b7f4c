/*
 * Adds logger entries to the running Log4j configuration during client setup, so the audio library
 * and sound engine loggers pass only ERROR and above, and GeckoLib passes only INFO and above. It
 * then pushes the change to live loggers. The work is queued with enqueueWork so it runs on the
 * main thread after parallel mod setup, and any failure is printed to standard error without
 * stopping the game from loading.
 */
package com.melrovan.ultraman.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * 日志过滤设置
 * 清理无用的警告日志，特别是Minecraft引擎的音效警告和GeckoLib调试日志
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class LogFilterSetup {
    
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // 在客户端设置完成后，配置 Log4j 日志过滤器
        event.enqueueWork(() -> {
            try {
                // The cast to the core LoggerContext throws ClassCastException if another Log4j
                // implementation backs the API; the catch below reports it and no filter is
                // applied.
                org.apache.logging.log4j.core.LoggerContext context = 
                    (org.apache.logging.log4j.core.LoggerContext) org.apache.logging.log4j.LogManager.getContext(false);
                org.apache.logging.log4j.core.config.Configuration config = context.getConfiguration();
                
                // 抑制音效创建警告
                org.apache.logging.log4j.core.config.LoggerConfig libraryLogger = 
                    new org.apache.logging.log4j.core.config.LoggerConfig(
                        "com.mojang.blaze3d.audio.Library",
                        org.apache.logging.log4j.Level.ERROR,
                        false);
                libraryLogger.setLevel(org.apache.logging.log4j.Level.ERROR);
                // Log4j matches loggers by name hierarchy, so this entry covers the logger with
                // exactly this name and any child logger whose name starts with it plus a dot.
                config.addLogger("com.mojang.blaze3d.audio.Library", libraryLogger);

                org.apache.logging.log4j.core.config.LoggerConfig soundEngineLogger = 
                    new org.apache.logging.log4j.core.config.LoggerConfig(
                        "net.minecraft.client.sounds.SoundEngine",
                        org.apache.logging.log4j.Level.ERROR,
                        false);
                soundEngineLogger.setLevel(org.apache.logging.log4j.Level.ERROR);
                config.addLogger("net.minecraft.client.sounds.SoundEngine", soundEngineLogger);
                
                // 关闭 GeckoLib 调试日志
                org.apache.logging.log4j.core.config.LoggerConfig geckoLibLogger = 
                    new org.apache.logging.log4j.core.config.LoggerConfig(
                        "GeckoLib",
                        org.apache.logging.log4j.Level.INFO,
                        false);
                geckoLibLogger.setLevel(org.apache.logging.log4j.Level.INFO);
                config.addLogger("GeckoLib", geckoLibLogger);
                
                // Without this call, loggers already created keep their old settings and the new
                // levels would not take effect.
                context.updateLoggers();
                
                System.out.println("[Ultraman Mod] 日志过滤器已启用（音效警告、GeckoLib调试日志已禁用）");
            } catch (Exception e) {
                System.err.println("[Ultraman Mod] 设置日志过滤失败: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }
}
