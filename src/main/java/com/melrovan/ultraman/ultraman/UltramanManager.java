/*
 * Keeps one static table of Ultraman instances keyed by "name_form". registerUltramen fills the
 * table, and the two getUltraman lookups or a read-only view read it. registerUltramen must run
 * before any lookup, or every lookup comes back empty. Calling it again clears the table and
 * rebuilds it. Several entries share a class and call setForm before register, because register
 * reads the form at that moment to build the key.
 */
package com.melrovan.ultraman.ultraman;

import com.melrovan.ultraman.ultraman.ace.UltramanAce;
import com.melrovan.ultraman.ultraman.agul.UltramanAgul;
import com.melrovan.ultraman.ultraman.base.Ultraman;
import com.melrovan.ultraman.ultraman.cosmos.CosmosLuna;
import com.melrovan.ultraman.ultraman.dyna.UltramanDyna;
import com.melrovan.ultraman.ultraman.first.UltramanFirst;
import com.melrovan.ultraman.ultraman.gaia.UltramanGaia;
import com.melrovan.ultraman.ultraman.jack.UltramanJack;
import com.melrovan.ultraman.ultraman.leo.UltramanLeo;
import com.melrovan.ultraman.ultraman.leonixon.Leonixon;
import com.melrovan.ultraman.ultraman.leonixon.LeonixonRage;
import com.melrovan.ultraman.ultraman.max.UltramanMax;
import com.melrovan.ultraman.ultraman.mebius.UltramanMebius;
import com.melrovan.ultraman.ultraman.seven.UltramanSeven;
import com.melrovan.ultraman.ultraman.taro.UltramanTaro;
import com.melrovan.ultraman.ultraman.tiga.UltramanTiga;
import com.melrovan.ultraman.ultraman.trigger.UltramanTrigger;
import com.melrovan.ultraman.ultraman.zoffy.UltramanZoffy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class UltramanManager {
    private static final Map<String, Ultraman> ULTRAMAN_REGISTRY = new HashMap<>();

    public static void registerUltramen() {
        // Clearing first makes a repeat call replace the table. Without it, the duplicate check in
        // register would keep the old instances.
        ULTRAMAN_REGISTRY.clear();

        register(new UltramanFirst()); // 初代

        register(new UltramanSeven());      // 七
        UltramanSeven sevenX = new UltramanSeven();
        sevenX.setForm("x");
        register(sevenX);                   // 七 X
        register(new UltramanJack());       // 杰克
        register(new UltramanZoffy());      // 佐菲
        register(new UltramanAce());        // 艾斯
        register(new UltramanTaro());       // 泰罗
        register(new CosmosLuna());
        
        UltramanTiga tigaMulti = new UltramanTiga();
        tigaMulti.setForm("multi");
        register(tigaMulti);                // 迪迦多相
        UltramanTiga tigaSky = new UltramanTiga();
        tigaSky.setForm("sky");
        register(tigaSky);                  // 迪迦天空
        UltramanTiga tigaStrong = new UltramanTiga();
        tigaStrong.setForm("strong");
        register(tigaStrong);               // 迪迦力量
        UltramanTiga tigaGlitter = new UltramanTiga();
        tigaGlitter.setForm("glitter");
        register(tigaGlitter);              // 迪迦闪耀

        // With no player attached, UltramanDyna.getFormName returns the form given to setForm, so
        // these register as ultraman_dyna_flash, ultraman_dyna_miracle and ultraman_dyna_strong.
        // One instance per form is needed, since a shared instance would have its form changed
        // under the earlier keys.
        UltramanDyna dynaFlash = new UltramanDyna();
        dynaFlash.setForm("flash");
        register(dynaFlash);                // 戴拿闪光
        UltramanDyna dynaMiracle = new UltramanDyna();
        dynaMiracle.setForm("miracle");
        register(dynaMiracle);              // 戴拿神奇
        UltramanDyna dynaStrong = new UltramanDyna();
        dynaStrong.setForm("strong");
        register(dynaStrong);               // 戴拿力量

        register(new Leonixon());           // 列欧尼克斯
        register(new LeonixonRage());        // 列欧尼克斯 激怒

        UltramanTrigger triggerMulti = new UltramanTrigger();
        triggerMulti.setForm("multi");
        register(triggerMulti);             // 特利迦多重
        UltramanTrigger triggerSky = new UltramanTrigger();
        triggerSky.setForm("sky");
        register(triggerSky);               // 特利迦天空
        UltramanTrigger triggerStrong = new UltramanTrigger();
        triggerStrong.setForm("strong");
        register(triggerStrong);            // 特利迦力量
        register(new UltramanLeo());        // 雷欧

        UltramanGaia gaiaV1 = new UltramanGaia();
        gaiaV1.setForm("v1");
        register(gaiaV1);                   // 盖亚 V1
        UltramanGaia gaiaV2 = new UltramanGaia();
        gaiaV2.setForm("v2");
        register(gaiaV2);                   // 盖亚 V2
        UltramanGaia gaiaSV = new UltramanGaia();
        gaiaSV.setForm("sv");
        register(gaiaSV);                   // 盖亚 SV
        // UltramanAgul behaves the same way, giving ultraman_agul_v1, ultraman_agul_v2 and
        // ultraman_agul_sv.
        UltramanAgul agulV1 = new UltramanAgul();
        agulV1.setForm("v1");
        register(agulV1);                   // 雅古尔 V1
        UltramanAgul agulV2 = new UltramanAgul();
        agulV2.setForm("v2");
        register(agulV2);                   // 雅古尔 V2
        UltramanAgul agulSV = new UltramanAgul();
        agulSV.setForm("sv");
        register(agulSV);                   // 雅古尔 SV

        register(new UltramanMax());        // 麦克斯
        register(new UltramanMebius());     // 梅比乌斯
    }
    
    /**
     * The key uses the same name_form format as AbstractUltraman.getIdentifier. If a key is
     * already present, the new instance is silently dropped, so the first one registered wins; for
     * example, a second default UltramanDyna leaves the first in place.
     */
    private static void register(Ultraman ultraman) {
        String identifier = ultraman.getUltramanName() + "_" + ultraman.getFormName();
        if (ULTRAMAN_REGISTRY.containsKey(identifier)) return;
        ULTRAMAN_REGISTRY.put(identifier, ultraman);
    }
    
    public static Optional<Ultraman> getUltraman(String identifier) {
        // A missing or null key gives Optional.empty rather than an exception.
        return Optional.ofNullable(ULTRAMAN_REGISTRY.get(identifier));
    }
    
    /**
     * Joins the parts the way register does, so ("ultraman_dyna", "miracle") looks up
     * "ultraman_dyna_miracle". A null part becomes the text null in the key.
     */
    public static Optional<Ultraman> getUltraman(String ultramanName, String formName) {
        return getUltraman(ultramanName + "_" + formName);
    }
    
    /**
     * Returns a read-only view, not a copy: it shows later rebuilds, and any attempt to modify it
     * throws.
     */
    public static Map<String, Ultraman> getRegistry() {
        return Collections.unmodifiableMap(ULTRAMAN_REGISTRY);
    }
}
