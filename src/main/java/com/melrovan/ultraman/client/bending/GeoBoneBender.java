/*
 * Bends GeckoLib bones by copying every quad vertex of a bone into a cached, changeable structure
 * and handing that structure to IBendable's bend routine. bendBone builds a bone's cache on first
 * use, resets its vertices and applies the bend. renderBentBone then writes the cached positions
 * straight into a vertex consumer instead of using the bone's own geometry. The cache is a static,
 * unsynchronized map keyed by bone; it fills as bones are first bent and is emptied only by
 * clearCache.
 */
package com.melrovan.ultraman.client.bending;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * GeoBone 骨骼弯曲工具类
 * 实现类似 BendyLib 的骨骼弯曲效果
 */
public class GeoBoneBender {

    /**
     * Holds the geometry and bend setup for each bone; because it is built once per bone, the
     * direction given on the first bendBone call stays until clearCache.
     */
    private static final Map<GeoBone, BendData> bendDataCache = new HashMap<>();

    /**
     * 弯曲 GeoBone 的所有方块
     * 
     * @param bone 要弯曲的骨骼
     * @param bendAxis 弯曲轴
     * @param bendValue 弯曲值
     * @param direction 弯曲方向
     */
    public static void bendBone(GeoBone bone, float bendAxis, float bendValue, Direction direction) {
        // A near-zero bend returns before any reset, so a bone bent earlier keeps its last bent
        // positions in the cache, and renderBentBone still draws them.
        if (bone == null || Math.abs(bendValue) < 0.001f) {
            return;
        }

        // 获取或创建弯曲数据
        BendData data = getOrCreateBendData(bone, direction);
        // reset and applyBend both walk the flat vertex list, so neither depends on the cube and
        // quad structure.
        data.reset();
        data.applyBend(bendAxis, bendValue);
    }

    /**
     * 渲染弯曲后的方块
     */
    public static void renderBentBone(GeoBone bone, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // A bone never passed to bendBone has no cache entry and draws nothing here.
        BendData data = bendDataCache.get(bone);
        if (data == null) {
            return;
        }

        // The pose and its matrix are read once per call and used for every cube, quad and vertex
        // of the bone.
        PoseStack.Pose pose = poseStack.last();
        Matrix4f positionMatrix = pose.pose();
        
        for (CubeData cubeData : data.cubes) {
            for (QuadData quadData : cubeData.quads) {
                // 法线通过 pose.transformNormal 变换
                Vector3f normal = quadData.normal;
                // The normal is taken from the bent vertex positions, falling back to the cached
                // quad normal. Writing into a new vector leaves the cache untouched.
                normal = pose.transformNormal(bentNormal(quadData), new Vector3f());
                
                for (int i = 0; i < 4; i++) {
                    BendableVertex vertex = quadData.vertices[i];
                    // Cached positions are in model pixels; dividing by 16 gives block units
                    // before the matrix, for example x = 8 becomes 0.5.
                    Vector3f pos = vertex.getCurrentPos();
                    
                    // 顶点坐标从像素单位换算后用 pose.pose() 变换
                    Vector3f transformed = positionMatrix.transformPosition(
                        pos.x / 16, pos.y / 16, pos.z / 16, new Vector3f());
                    
                    // addVertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ)
                    buffer.addVertex(
                        transformed.x, transformed.y, transformed.z,
                        color,
                        quadData.uvs[i * 2], quadData.uvs[i * 2 + 1],
                        packedOverlay, packedLight,
                        normal.x, normal.y, normal.z
                    );
                }
            }
        }
    }

    private static Vector3f bentNormal(QuadData quadData) {
        // The normal of the bent quad is the cross product of its diagonals, (v2 - v0) x (v3 -
        // v1), which still has a direction when the bent quad is no longer flat.
        Vector3f p0 = quadData.vertices[0].getCurrentPos();
        // Current positions are the live stored vectors, so they are copied before sub changes
        // them.
        Vector3f diag1 = new Vector3f(quadData.vertices[2].getCurrentPos()).sub(p0);
        Vector3f diag2 = new Vector3f(quadData.vertices[3].getCurrentPos()).sub(quadData.vertices[1].getCurrentPos());
        Vector3f n = diag1.cross(diag2);
        // A squared length under 1e-12 means the diagonals are parallel or collapsed, so the
        // cached unbent normal is used instead.
        if (n.lengthSquared() < 1.0e-12f) {
            return quadData.normal;
        }
        n.normalize();
        // The unbent quad's winding picks the side, so a face turned past 90 degrees keeps it.
        Vector3f o0 = quadData.vertices[0].getOriginalPos();
        // getOriginalPos returns copies, so sub and cross here leave the stored originals intact.
        Vector3f winding = quadData.vertices[2].getOriginalPos().sub(o0)
                .cross(quadData.vertices[3].getOriginalPos().sub(quadData.vertices[1].getOriginalPos()));
        // If the unbent diagonals' cross product points against the stored quad normal, this
        // vertex order winds the other way and the bent normal is flipped to match.
        return winding.dot(quadData.normal) < 0 ? n.negate() : n;
    }

    /**
     * 获取骨骼的弯曲数据
     */
    private static BendData getOrCreateBendData(GeoBone bone, Direction direction) {
        // computeIfAbsent uses direction only when it creates the entry; later calls with another
        // direction reuse the cached data.
        return bendDataCache.computeIfAbsent(bone, b -> createBendData(b, direction));
    }

    /**
     * 创建骨骼的弯曲数据
     */
    private static BendData createBendData(GeoBone bone, Direction direction) {
        BendData data = new BendData();
        data.direction = direction;

        // 计算骨骼的边界（用于确定弯曲参数）
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        // These start values let the first vertex set every bound; a bone with no quads keeps them
        // unchanged.
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3f pos = vertex.position();
                    minX = Math.min(minX, pos.x);
                    minY = Math.min(minY, pos.y);
                    minZ = Math.min(minZ, pos.z);
                    maxX = Math.max(maxX, pos.x);
                    maxY = Math.max(maxY, pos.y);
                    maxZ = Math.max(maxZ, pos.z);
                }
            }
        }

        data.minX = minX;
        data.minY = minY;
        data.minZ = minZ;
        data.maxX = maxX;
        data.maxY = maxY;
        data.maxZ = maxZ;

        // 弯曲中心点（骨骼的中心）
        data.bendX = (minX + maxX) / 2.0f;
        // The pivot is the middle of the bounds; for example Y from 0 to 12 gives bendY 6.
        data.bendY = (minY + maxY) / 2.0f;
        data.bendZ = (minZ + maxZ) / 2.0f;

        // 为每个 GeoCube 的每个 Quad 创建可弯曲的顶点
        for (GeoCube cube : bone.getCubes()) {
            CubeData cubeData = new CubeData();
            
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                
                QuadData quadData = new QuadData();
                // The normal is copied, so the cache holds its own vector apart from the quad's.
                quadData.normal = new Vector3f(quad.normal());
                quadData.vertices = new BendableVertex[4];
                quadData.uvs = new float[8]; // 4 个顶点，每个顶点 2 个 UV 坐标
                
                GeoVertex[] geoVertices = quad.vertices();
                // Each quad is read as exactly four vertices.
                for (int i = 0; i < 4; i++) {
                    GeoVertex gv = geoVertices[i];
                    // BendableVertex copies the position, so bending never moves the GeckoLib
                    // vertex.
                    quadData.vertices[i] = new BendableVertex(gv.position());
                    quadData.uvs[i * 2] = gv.texU();
                    quadData.uvs[i * 2 + 1] = gv.texV();
                    // The same vertex object goes into both the quad and the flat list, so bending
                    // through the list moves what renderBentBone draws.
                    data.allVertices.add(quadData.vertices[i]);
                }
                
                cubeData.quads.add(quadData);
            }
            
            data.cubes.add(cubeData);
        }

        // 设置弯曲平面（使用简单的位置和方向）
        Vector3f basePos = new Vector3f(data.bendX, data.minY, data.bendZ);
        Vector3f otherPos = new Vector3f(data.bendX, data.maxY, data.bendZ);
        
        // For UP or DOWN the planes pass through the bottom and top centre points, and the bend
        // height is the Y extent; Y from 0 to 12 gives fullSize 12.
        if (direction == Direction.UP || direction == Direction.DOWN) {
            data.basePlane = new IBendable.Plane(direction.step(), basePos);
            data.otherPlane = new IBendable.Plane(direction.step(), otherPos);
            data.fullSize = maxY - minY;
        } else {
            // For a horizontal direction the height is the bone's extent along that axis: step
            // (1,0,0) with size (4,12,4) gives 4, and the two planes lie 2 either side of the
            // centre along the step.
            data.fullSize = Math.abs(direction.step().dot(new Vector3f(maxX - minX, maxY - minY, maxZ - minZ)));
            Vector3f center = new Vector3f(data.bendX, data.bendY, data.bendZ);
            Vector3f half = new Vector3f(direction.step()).mul(data.fullSize / 2.0f);
            data.basePlane = new IBendable.Plane(direction.step(), new Vector3f(center).sub(half));
            data.otherPlane = new IBendable.Plane(direction.step(), new Vector3f(center).add(half));
        }

        return data;
    }

    /**
     * 从 ModelPart 获取 BendyLib 的弯曲参数
     */
    public static BendyLibAccessor.BendParams getBendParamsFromModelPart(ModelPart part) {
        // Delegates to BendyLibAccessor, so it shares its null results.
        return BendyLibAccessor.getBendParams(part);
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // After this, the next bendBone call rebuilds each bone from its current cubes, using the
        // direction passed in that call.
        bendDataCache.clear();
    }

    /**
     * 骨骼的弯曲数据
     */
    private static class BendData implements IBendable {
        /**
         * The constructor sets UP, and createBendData overwrites it.
         */
        Direction direction;
        List<CubeData> cubes = new ArrayList<>();
        /**
         * Every vertex of every quad, in cube and quad order.
         */
        List<BendableVertex> allVertices = new ArrayList<>();
        
        float minX, minY, minZ;
        float maxX, maxY, maxZ;
        float bendX, bendY, bendZ;
        /**
         * Distance between the two planes, returned as bendHeight.
         */
        float fullSize;
        
        BendData() {
            this.direction = Direction.UP;
        }

        void reset() {
            for (BendableVertex v : allVertices) {
                v.reset();
            }
        }

        void applyBend(float bendAxis, float bendValue) {
            // The three-argument applyBend comes from IBendable; this overload gives it every
            // cached vertex through the consumer.
            applyBend(bendAxis, bendValue, consumer -> {
                for (BendableVertex v : allVertices) {
                    consumer.accept(v);
                }
            });
        }

        @Override
        public Direction getBendDirection() {
            return direction;
        }

        @Override
        public float getBendX() {
            return bendX;
        }

        @Override
        public float getBendY() {
            return bendY;
        }

        @Override
        public float getBendZ() {
            return bendZ;
        }

        @Override
        public Plane getBasePlane() {
            return basePlane;
        }

        @Override
        public Plane getOtherSidePlane() {
            return otherPlane;
        }

        @Override
        public float bendHeight() {
            return fullSize;
        }

        /**
         * Both planes are set in createBendData, and both use the bend direction's step vector as
         * their normal.
         */
        Plane basePlane;
        Plane otherPlane;
    }

    /**
     * Cube 数据
     */
    private static class CubeData {
        List<QuadData> quads = new ArrayList<>();
    }

    /**
     * Quad 数据
     */
    private static class QuadData {
        BendableVertex[] vertices;
        float[] uvs;
        Vector3f normal;
    }
}
