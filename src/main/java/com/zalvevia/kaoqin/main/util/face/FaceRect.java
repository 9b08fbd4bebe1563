/*
 * Holds one detected face: two bounding rectangles, a confidence score and two sets of landmark
 * points.
 */
package com.zalvevia.kaoqin.main.util.face;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    /**
     * 人脸框的位置和大小
     */
    public Rect bound;
    /**
     * 人脸框的位置和大小
     */
    public Rect raw_bound;
    /**
     * 识别人脸成功的置信度
     */
    public float score;

    /**
     * 关键点的位置
     */
    public Point[] point;
    /**
     * 关键点的位置
     */
    public Point[] raw_point;

    /**
     * Both rectangles start empty but non-null, so toString works at once; the point arrays stay
     * null until assigned.
     */
    public FaceRect()
    {
        bound = new Rect();
        raw_bound = new Rect();
    }

    @Override
    public String toString() {
        return bound.toString();
    }
}
