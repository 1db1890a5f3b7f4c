package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.world.structure.CircleArmsStructure;
import com.melrovan.ultraman.world.structure.CircleArmsStructurePiece;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 结构注册类
 */
public class ModStructures {
	
	// 结构类型注册表
	public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = 
		DeferredRegister.create(Registries.STRUCTURE_TYPE, "ultraman_mod");
	
	// 结构片段类型注册表
	public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECE_TYPES = 
		DeferredRegister.create(Registries.STRUCTURE_PIECE, "ultraman_mod");
	
	// CircleArms 结构类型
	public static final Supplier<StructureType<CircleArmsStructure>> CIRCLE_ARMS_TYPE = 
		STRUCTURE_TYPES.register("circle_arms", () -> () -> CircleArmsStructure.CODEC);

	// CircleArms 结构片段类型
	public static final Supplier<StructurePieceType> CIRCLE_ARMS_PIECE_TYPE = 
		STRUCTURE_PIECE_TYPES.register("circle_arms_piece", 
			() -> (StructurePieceType.ContextlessType) CircleArmsStructurePiece::new);
}
