/*
 * Holds one client-side static flag that marks whether an inventory preview is being drawn, so
 * renderers can read it and change how they behave during that pass.
 */
package com.melrovan.ultraman.client.renderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * GUIレンダリング状態を管理するヘルパークラス
 * インベントリでのプレビューレンダリング時にカスタムレンダラーの動作を制御するために使用
 */
@OnlyIn(Dist.CLIENT)
public class InventoryRenderState {
    
    /**
     * A single value shared by all callers. Whoever sets it to true has to set it back to false,
     * or later normal renders will also see it as true.
     */
    private static boolean renderingInventoryPreview = false;
    
    /**
     * インベントリプレビューレンダリングの状態を設定
     */
    public static void setRenderingInventoryPreview(boolean rendering) {
        renderingInventoryPreview = rendering;
    }
    
    /**
     * 現在インベントリプレビューをレンダリング中かどうかを確認
     */
    public static boolean isRenderingInventoryPreview() {
        return renderingInventoryPreview;
    }
}
