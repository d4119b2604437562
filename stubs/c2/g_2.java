/** Stand-in for Glide's RequestOptions: the options a request manager starts its loads with. */
package c2;

public class g_2 extends a_2<g_2> {
}
