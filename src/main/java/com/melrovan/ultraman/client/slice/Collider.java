package com.melrovan.ultraman.client.slice;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;

/**
 * support returns the farthest point along direction, and the tensor and centroid are in
 * body-local space.
 */
public abstract class Collider {
    public float mass;
    // 在 Body 局部空间下的惯性张量
    // 这是一个对称矩阵，描述了物体在各个轴向上的旋转阻力（惯性矩和惯量积的集合）
    public Matrix3f localInertiaTensor;
    // 形状的质心（通常在物体的中心附近，或者在 (0,0,0) 处，这取决于模型原点）
    public Vec3 localCentroid;

    // 获取沿某方向最远的点 (用于 GJK/EPA 碰撞检测)
    public abstract Vec3 support(Vec3 direction);

    // 创建一个副本
    public abstract Collider copy();
}
