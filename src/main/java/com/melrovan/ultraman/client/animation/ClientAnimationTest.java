package com.melrovan.ultraman.client.animation;

/**
 * 客户端动画测试类
 */
public class ClientAnimationTest {}
