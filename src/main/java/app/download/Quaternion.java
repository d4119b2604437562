/*
 * Rotates a vector by the quaternion held in four public fields and returns a new Vector3, leaving
 * the input unchanged.
 */
package app.download;

public final class Quaternion {

    public float x = 0, y = 0, z = 0, w = 0;

    public final Vector3 rotate(Vector3 v2) {
        float txx, tyy, tzz, txy, txz, tyz, twx, twy, twz;
        txx = 2f * x * x;
        tyy = 2f * y * y;
        tzz = 2f * z * z;
        txy = 2f * x * y;
        txz = 2f * x * z;
        tyz = 2f * y * z;
        twx = 2f * w * x;
        twy = 2f * w * y;
        twz = 2f * w * z;

        Vector3 v1 = new Vector3();
        // With x = y = 0 and z = w ≈ 0.7071, both tzz and twz are 1, so (1,0,0) maps to (0,1,0), a
        // 90° turn about z.
        v1.x = v2.x * (1 - (tyy + tzz)) + v2.y * (txy - twz) + v2.z * (txz + twy);
        v1.y = v2.x * (txy + twz) + v2.y * (1 - (txx + tzz)) + v2.z * (tyz - twx);
        v1.z = v2.x * (txz - twy) + v2.y * (tyz + twx) + v2.z * (1 - (txx + tyy));

        return v1;
    }
}
