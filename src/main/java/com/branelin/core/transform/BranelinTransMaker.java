package com.branelin.core.transform;

/**
 * Copies a source's data into a target.
 */
public class BranelinTransMaker {

    private BranelinTransMaker() {
    }

    public static void transform(BranelinTransformTargetAction target, BranelinTransformSourceAction source) {
        target.onGetData(source.getCommonData(), source.getComplexData());
    }
}
