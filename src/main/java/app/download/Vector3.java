package app.download;

/**
 * A point or direction in voxel coordinates. scale and add return new vectors, so a shared axis
 * stays as it was.
 */
public final class Vector3 {

    public float x, y, z;

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final Vector3 scale(float f) {
        Vector3 v = new Vector3();
        v.set(x * f, y * f, z * f);
        return v;
    }

    public final Vector3 add(Vector3 o) {
        Vector3 v = new Vector3();
        v.set(x + o.x, y + o.y, z + o.z);
        return v;
    }
}
