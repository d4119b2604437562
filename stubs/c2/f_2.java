/** Stand-in for Glide's transition options; this stand-in shows pictures without a transition. */
package c2;

public class f_2 {
}
