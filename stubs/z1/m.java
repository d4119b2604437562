/** Stand-in for Glide's request manager tree node; not kept by this stand-in. */
package z1;

public interface m {
}
