/*
 * Sets the seat clothes image on an ImageView from a style code and an isBoy flag, through one
 * shared instance. A null style selects the default boy or girl image. Codes c0 to c4 and v0 to
 * v14 each map to a matching boy and girl pair. Any other code leaves the ImageView's current
 * image untouched.
 */
package com.renbevia.studyspace.controller;

import android.widget.ImageView;

import com.renbevia.studyspace.R;

public class StudyImageController {
    private static StudyImageController sInstance;

    private StudyImageController() {
    }

    /**
     * Created on the first call and reused. It holds no state, so each call depends only on its
     * arguments.
     */
    public static StudyImageController get() {
        if (sInstance == null) {
            sInstance = new StudyImageController();
        }
        return sInstance;
    }

    /**
     * Each style code selects one image pair and isBoy picks the side. Adding a style therefore
     * needs both a seat_boy_ and a seat_girl_ mipmap plus a new case here.
     */
    public void setClothesColor(ImageView imgClothes, boolean isBoy, String style) {
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException.
        if (style == null) {
            if (isBoy) {
                imgClothes.setImageResource(R.mipmap.seat_boy_def);
            } else {
                imgClothes.setImageResource(R.mipmap.seat_girl_def);
            }
            return;
        }
        // Matching uses String.equals, so it is exact and case-sensitive. "c0" matches, but "C0"
        // or " c0" match no case, and since there is no default the image is not changed.
        switch (style) {
            // The c group has five codes, c0 to c4.
            case "c0":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_c0);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_c0);
                }
                // Each case ends in break. Without it, "c0" would fall through into the c1 case
                // and end up showing the c1 image.
                break;
            case "c1":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_c1);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_c1);
                }
                break;
            case "c2":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_c2);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_c2);
                }
                break;
            case "c3":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_c3);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_c3);
                }
                break;
            case "c4":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_c4);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_c4);
                }
                break;
            // The v group has fifteen codes, v0 to v14. Whole strings are compared, so "v1" never
            // matches the v10 to v14 cases.
            case "v0":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v0);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v0);
                }
                break;
            case "v1":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v1);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v1);
                }
                break;
            case "v2":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v2);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v2);
                }
                break;
            case "v3":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v3);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v3);
                }
                break;
            case "v4":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v4);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v4);
                }
                break;
            case "v5":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v5);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v5);
                }
                break;
            case "v6":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v6);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v6);
                }
                break;
            case "v7":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v7);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v7);
                }
                break;
            case "v8":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v8);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v8);
                }
                break;
            case "v9":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v9);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v9);
                }
                break;
            case "v10":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v10);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v10);
                }
                break;
            case "v11":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v11);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v11);
                }
                break;
            case "v12":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v12);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v12);
                }
                break;
            case "v13":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v13);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v13);
                }
                break;
            case "v14":
                if (isBoy) {
                    imgClothes.setImageResource(R.mipmap.seat_boy_v14);
                } else {
                    imgClothes.setImageResource(R.mipmap.seat_girl_v14);
                }
                // v14 is the last code handled. A value beyond it, such as "v15", matches nothing
                // and keeps the previous image.
                break;
        }
    }

}
