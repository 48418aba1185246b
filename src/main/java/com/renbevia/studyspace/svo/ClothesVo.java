/*
 * A plain holder of two clothes strings with a getter and setter for each.
 */
package com.renbevia.studyspace.svo;

/**
 * 行头衣服
 */
public class ClothesVo {
    private String clothes;
    private String vClothes;

    public String getClothes() {
        return clothes;
    }

    public void setClothes(String clothes) {
        this.clothes = clothes;
    }

    public String getvClothes() {
        return vClothes;
    }

    public void setvClothes(String vClothes) {
        this.vClothes = vClothes;
    }
}
