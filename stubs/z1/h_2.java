/** Stand-in for Glide's request lifecycle; loads here are synchronous, so none is kept. */
package z1;

public interface h_2 {
}
