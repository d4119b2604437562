package app.model;

/**
 * The probe shape that the simulator renders.
 */
public enum LoadingStyle {
    TRANSVAGINAL, SAGITTAL, CURVED
}
