/*
 * Loads the native hbxfisheye library when the class initializes, then exposes two static native
 * methods that each return a float array.
 */
package com.Solbefen;

public class HbxFishEye {


        static {
            try {
                System.loadLibrary("hbxfisheye");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * No Java body exists, so both calls depend on the library loaded above having loaded
         * successfully.
         */
        public native static float[] GetAngel();//获取角度
        public native static float[] GetVertext(int width, int height, int offx, int offy);//获取顶点坐标

}
