/** Stand-in for Glide's disk cache strategy; this stand-in caches nothing. */
package m1;

public class l_2 {
}
