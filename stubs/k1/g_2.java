/** Stand-in for Glide's decoder option key. */
package k1;

public class g_2 {
}
