/*
 * Lists the selectable filters as enum constants, each paired with a fixed lowercase string key
 * returned by getName.
 */
package com.taldelor.live.publisher.filter;

/**
 * 预览与编码使用的滤镜
 */
public class FilterType {

    public enum Filter {
        Normal("normal"),
        BilateralBlur("bilateral_blur"),
        BeautyFaceWu("beauty_face_wu"),
        FaceUnity("face_unity");

        /**
         * This key is separate from the constant's name(), so "BeautyFaceWu" maps to
         * "beauty_face_wu".
         */
        private final String name;

        Filter(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
