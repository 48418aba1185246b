package com.renbevia.studyspace.util;

import java.util.Random;

/**
 * 随机数生成工具类
 */
public class RandomUtil {

	private static java.util.Random RANDOM = new Random();

    /**
     * 获取一个介于0到1之间的double型随机数
     */
    public static double nextDouble() {
    	return RANDOM.nextDouble();
    }

	/**
	 * 根据一个范围获取一个随机数
	 * 
	 * @param min 随机数下限
	 * @param max 随机数上限
	 * @return 一个[min,max]内的随机数
	 */
	public static int nextInt(int min, int max) {
		// Both bounds are inclusive. For example, min=3 and max=5 gives nextInt(3)+3, which is 3,
		// 4 or 5. max must be at least min, or Random.nextInt throws IllegalArgumentException.
		return RANDOM.nextInt(max + 1 - min) + min;
	}

	/**
	 * 根据一个上限获取一个随机数，下限固定为0
	 * 
	 * @param to 随机数上限
	 * @return 一个[0,to]内的随机数
	 */
	public static int nextInt(int to) {
		// The range [0, to] includes to, so to=0 always returns 0.
		return nextInt(0, to);
	}

	/**
	 * 获取一个布尔型的随机值
	 * 
	 * @return
	 */
	public static boolean nextBoolean() {
		return RANDOM.nextBoolean();
	}
}
