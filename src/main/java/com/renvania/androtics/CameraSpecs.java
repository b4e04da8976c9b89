/*
 * Holds twelve display-ready strings for one camera as package-private fields with no behaviour,
 * so whatever fills them decides each text's wording.
 */
package com.renvania.androtics;

/**
 * The specs of one camera as Cameratab reads them, each already worded for display.
 */
public class CameraSpecs {
    String imageResolution;
    String videoResolution;
    String focalLength;
    String lensFacing;
    String flashMode;
    String digitalZoom;
    String maxZoom;
    String videoStabilization;
    String videoSnapshot;
    String smoothZoom;
    String autoExposureLock;
    String autoWhiteBalanceLock;
}
