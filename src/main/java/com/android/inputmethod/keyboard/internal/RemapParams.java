/*
 * Holds five public integer parameters, four numeric and one alpha, which all start at zero unless
 * the five-argument constructor sets them together, and which can be compared field by field.
 */
package com.android.inputmethod.keyboard.internal;

public class RemapParams {
    public int mNumericP1 = 0, mNumericP2 = 0, mNumericP3 = 0, mNumericP4 = 0, mAlphaP1 = 0;

    public RemapParams() {
        mNumericP1 = 0;
        mNumericP2 = 0;
        mNumericP3 = 0;
        mNumericP4 = 0;
        mAlphaP1 = 0;
    }

    public RemapParams(int n1, int n2, int n3, int n4, int a1) {
        mNumericP1 = n1;
        mNumericP2 = n2;
        mNumericP3 = n3;
        mNumericP4 = n4;
        mAlphaP1 = a1;
    }

    /**
     * Returns true only when all five fields match; a null argument gives false.
     */
    public boolean equals(RemapParams object) {
        return (object != null
                && this.mNumericP1 ==  object.mNumericP1
                && this.mNumericP2 == object.mNumericP2
                && this.mNumericP3 == object.mNumericP3
                && this.mNumericP4 == object.mNumericP4
                && this.mAlphaP1 == object.mAlphaP1
                );
    }
}
