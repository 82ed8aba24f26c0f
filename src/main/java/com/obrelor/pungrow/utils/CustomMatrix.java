/*
 * Copies nine floats in and out, and computes the inverse as the adjugate divided by the
 * determinant. The work is done in double before casting back to float.
 */
package com.obrelor.pungrow.utils;

/**
 * 3x3 矩阵（行优先，与 Matrix.getValues 顺序一致），用于求逆。
 */
public class CustomMatrix {

    private final float[] mValues = new float[9];

    public CustomMatrix(float[] values) {
        System.arraycopy(values, 0, mValues, 0, 9);
    }

    /**
     * Inverse by adjugate / determinant. A singular matrix gives the identity.
     */
    public CustomMatrix inverseMatrix() {
        double a = mValues[0], b = mValues[1], c = mValues[2];
        double d = mValues[3], e = mValues[4], f = mValues[5];
        double g = mValues[6], h = mValues[7], i = mValues[8];

        // Cofactor expansion along the first row. For example, {2,0,0, 0,4,0, 0,0,1} gives det =
        // 2*(4*1 - 0) = 8.
        double det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
        if (det == 0) {
            return new CustomMatrix(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        }
        double s = 1.0 / det;
        // For that example this yields {0.5,0,0, 0,0.25,0, 0,0,1}: entry 0 is (4*1-0)/8 and entry
        // 4 is (2*1-0)/8.
        float[] r = new float[]{
                (float) ((e * i - f * h) * s), (float) ((c * h - b * i) * s), (float) ((b * f - c * e) * s),
                (float) ((f * g - d * i) * s), (float) ((a * i - c * g) * s), (float) ((c * d - a * f) * s),
                (float) ((d * h - e * g) * s), (float) ((b * g - a * h) * s), (float) ((a * e - b * d) * s)
        };
        return new CustomMatrix(r);
    }

    public float[] getValues() {
        float[] out = new float[9];
        System.arraycopy(mValues, 0, out, 0, 9);
        return out;
    }
}
